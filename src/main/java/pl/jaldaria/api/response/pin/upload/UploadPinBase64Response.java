/*
 * Does not extend SuccessResponse, and treats an error of "0" or an empty error as success.
 */
package pl.jaldaria.api.response.pin.upload;

public class UploadPinBase64Response
{
    public boolean isSuccess()
    {
        return error.equals("0") || error.length() == 0;
    }

    public String error;
    public String image;
    public long item_id;
}

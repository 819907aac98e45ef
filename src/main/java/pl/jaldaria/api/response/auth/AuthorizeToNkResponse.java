/*
 * Authorization reply whose success comes solely from the result flag, ignoring status and error.
 */
package pl.jaldaria.api.response.auth;

import pl.jaldaria.api.response.SuccessResponse;

public class AuthorizeToNkResponse extends SuccessResponse {

    public boolean result;
    public String nk_data_to_pass;

    @Override
    public boolean isSuccess() {
        return result;
    }
}

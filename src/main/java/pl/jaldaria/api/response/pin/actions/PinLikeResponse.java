/*
 * Like or unlike result: success means the inherited error field is empty, and status is compared
 * ignoring case.
 */
package pl.jaldaria.api.response.pin.actions;

import pl.jaldaria.api.response.SuccessResponse;

public class PinLikeResponse extends SuccessResponse
{
    public boolean isLiked()
    {
        return status.equalsIgnoreCase("liked");
    }

    public boolean isUnLiked()
    {
        return status.equalsIgnoreCase("unliked");
    }

    @Override
    public boolean isSuccess()
    {
        return isErrorEmpty();
    }
}

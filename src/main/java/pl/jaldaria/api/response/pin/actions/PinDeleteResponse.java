/*
 * A pin delete counts as successful only when the inherited status check passes and status equals
 * "deleted", with case counting.
 */
package pl.jaldaria.api.response.pin.actions;

import pl.jaldaria.api.response.SuccessResponse;

public class PinDeleteResponse extends SuccessResponse
{
    private static final String DELETED = "deleted";

    @Override
    public boolean isSuccess()
    {
        return !isStatusEmpty() && status.equals(DELETED);
    }
}

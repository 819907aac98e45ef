/*
 * Succeeds only when the error is empty and logged equals 1. Status plays no part.
 */
package pl.jaldaria.api.response.auth;

import pl.jaldaria.api.response.SuccessResponse;

public class CheckAuthResponse extends SuccessResponse {

    /** 1 => authorized */
    private int logged;

    @Override
    public boolean isSuccess() {
        return isErrorEmpty() && logged == 1;
    }
}

/*
 * Registration-or-clear reply that succeeds when status is REGISTERED or CLEARED, in any letter
 * case.
 */
package pl.jaldaria.api.response.gcm;

import pl.jaldaria.api.response.SuccessResponse;

public class GcmRegisterOrClearResponse extends SuccessResponse {

    @Override
    public boolean isSuccess() {
        return !isStatusEmpty() && (status.equalsIgnoreCase("REGISTERED") || status.equalsIgnoreCase("CLEARED"));
    }
}

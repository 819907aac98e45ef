/*
 * Holds the status and error strings shared by many API reply types and derives success from the
 * status text. Subclasses override isSuccess where their payload signals success another way.
 */
package pl.jaldaria.api.response;

import pl.jaldaria.api.API;

public class SuccessResponse {

    protected String error;
    protected String status;

    public String getStatus() {
        return status;
    }

    /**
     * Case-insensitive, so "ok" and "Ok" both pass. The emptiness check runs first and
     * short-circuits the comparisons.
     */
    public boolean isSuccess() {
        return !isStatusEmpty() && (status.equalsIgnoreCase("OK") || status.equalsIgnoreCase("1"));
    }

    public String getError() {
        return error;
    }

    protected boolean isStatusEmpty() {
        return API.isTextEmpty(status);
    }

    protected boolean isErrorEmpty() {
        return API.isTextEmpty(error);
    }

    @Override
    public String toString() {
        return "SuccessResponse{" +
                "status='" + status + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}

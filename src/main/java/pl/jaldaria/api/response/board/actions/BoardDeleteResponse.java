/*
 * Delete reply that succeeds only when deleted equals 1. Status and error are ignored.
 */
package pl.jaldaria.api.response.board.actions;

import pl.jaldaria.api.response.SuccessResponse;

public class BoardDeleteResponse extends SuccessResponse {

    public int deleted; // deleted => 1;

    @Override public boolean isSuccess() {
        return deleted == 1;
    }
}

/*
 * Edit reply that succeeds only when saved equals 1. Status and error are ignored.
 */
package pl.jaldaria.api.response.board.actions;

import pl.jaldaria.api.response.SuccessResponse;

public class BoardEditResponse extends SuccessResponse {

    public int saved;  // saved => 1;

    @Override
    public boolean isSuccess() {
        return saved == 1;
    }
}

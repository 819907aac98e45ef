/*
 * Compact board list read from user_boards, the same key name that UserBoardsResponse uses.
 */
package pl.jaldaria.api.response.board.mini;

import java.util.List;

import pl.jaldaria.api.response.SuccessResponse;

public class MiniBoardsResponse extends SuccessResponse {

    public List<MiniBoardJsonModel> user_boards;
}

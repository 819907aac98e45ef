/*
 * Board list read from the user_boards key, with inherited status-based success.
 */
package pl.jaldaria.api.response.board.list;

import java.util.List;

import pl.jaldaria.api.response.SuccessResponse;

public class UserBoardsResponse extends SuccessResponse {

    public List<BoardListJsonModel> user_boards;
}

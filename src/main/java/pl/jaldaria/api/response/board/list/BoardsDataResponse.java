/*
 * Board list read from the boards_data key, with inherited status-based success.
 */
package pl.jaldaria.api.response.board.list;

import java.util.List;

import pl.jaldaria.api.response.SuccessResponse;

public class BoardsDataResponse extends SuccessResponse {

    public List<BoardListJsonModel> boards_data;
}

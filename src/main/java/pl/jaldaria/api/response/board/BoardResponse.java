/*
 * Carries a board's pin list together with board metadata such as title, owner login and followed
 * flag. Success comes from the inherited status check.
 */
package pl.jaldaria.api.response.board;

import java.util.List;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.api.response.pin.list.PinListJsonModel;

public class BoardResponse extends SuccessResponse {

    public List<PinListJsonModel> pins_data;
    @SuppressWarnings("unused")
    public BoardData board_data;

    @SuppressWarnings("unused")
    public static class BoardData {
        public int board_followed;
        public long id;
        public String title;
        public String login;
    }
}

/*
 * Holds a board's id, owner login, title and follow flag, converted from a server board record.
 */
package pl.jaldaria.ui.board;

import pl.jaldaria.api.response.board.BoardResponse;

public class BoardModel {

    public final long id;
    public final String login;
    public String title;
    public boolean board_followed;

    public BoardModel(long id, String title, boolean board_followed, String login) {
        this.id = id;
        this.title = title;
        this.board_followed = board_followed;
        this.login = login;
    }

    public static BoardModel getBoard(BoardResponse.BoardData response){
        // The server sends the follow flag as a number, and only 1 counts as followed.
        return new BoardModel(response.id, response.title, response.board_followed == 1, response.login);
    }
}

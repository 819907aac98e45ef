/*
 * Flattens board JSON models into the values that the board list cells bind. getBoards copies each
 * board's id, cover, link and title, turns the integer hidden flag into a boolean, and collects
 * each pin's thumb into an array. hasCover reports whether a cover file name is present.
 */
package pl.jaldaria.ui.board.list;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.board.list.BoardListJsonModel;

class BoardListModel {

    public final long id;
    public final String cover_file;
    public final String link;
    public final boolean hidden;
    /**
     * Unlike the other fields, title is not final, so it can be changed after construction.
     */
    public String title;
    public final String[] pinsThumbs;

    BoardListModel(long id, String cover_file, String link, boolean hidden,
                   String title, String[] pinsThumbs) {
        this.id = id;
        this.cover_file = cover_file;
        this.link = link;
        this.hidden = hidden;
        this.title = title;
        this.pinsThumbs = pinsThumbs;
    }

    static List<BoardListModel> getBoards(List<BoardListJsonModel> boardListJsonModels) {
        ArrayList<BoardListModel> boardListModels = new ArrayList<BoardListModel>();
        for (BoardListJsonModel boardListJsonModel : boardListJsonModels) {
            // Holds one entry per pin in the same order, so a board with 4 pins gives 4 thumbs.
            String[] thumbs = new String[boardListJsonModel.pins.length];
            for (int i = 0; i < boardListJsonModel.pins.length; i++) {
                thumbs[i] = boardListJsonModel.pins[i].thumb;
            }
            // Only a hidden value of exactly 1 counts as hidden; 0 or any other number gives
            // false.
            boardListModels.add(new BoardListModel(boardListJsonModel.id,
                    boardListJsonModel.cover_file, boardListJsonModel.link,
                    boardListJsonModel.hidden == 1,
                    boardListJsonModel.title, thumbs));
        }
        return boardListModels;
    }

    public boolean hasCover() {
        // Both null and an empty string count as no cover.
        return !TextUtils.isEmpty(cover_file);
    }
}

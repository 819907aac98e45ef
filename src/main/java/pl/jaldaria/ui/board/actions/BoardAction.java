package pl.jaldaria.ui.board.actions;

import android.content.Intent;

public enum BoardAction {
    ADD(Const.ADD_ACTION),
    EDIT(Const.EDIT_ACTION),
    DELETE(Const.DELETE_ACTION);

    /**
     * Returned by getBoardId when the Intent carries no board id.
     */
    public static final long WRONG_ID = -1;
    public static final int REQUEST = 472;
    private static final String BOARD_ID_EXTRA = "pl.jaldaria.ui.board.actions.BOARD_ID_EXTRA";
    private static final String BOARD_TITLE_EXTRA = "pl.jaldaria.ui.board.actions.BOARD_TITLE_EXTRA";

    private Intent intentWithAction;

    BoardAction(String intentAction) {
        this.intentWithAction = new Intent(intentAction);
    }

    /**
     * Matches on the Intent action string alone. A null Intent or an unknown action gives null.
     * The constant found keeps the received Intent, which getBoardId and getBoardTitle then read.
     */
    public static BoardAction findAction(Intent intentWithAction) {
        if (intentWithAction != null) {
            for (BoardAction action : BoardAction.values()) {
                if (action.intentWithAction.getAction().equals(intentWithAction.getAction())) {
                    action.intentWithAction = intentWithAction;
                    return action;
                }
            }
        }
        return null;
    }

    public static Intent getAddResult() {
        return BoardAction.ADD.intentWithAction;
    }

    /**
     * Returns a new Intent for each result, so one result never changes another.
     */
    public static Intent getDeleteResult(long boardId) {
        Intent intent = new Intent(Const.DELETE_ACTION);
        intent.putExtra(BoardAction.BOARD_ID_EXTRA, boardId);
        return intent;
    }

    public static Intent getEditResult(long boardId, String title) {
        // Like getDeleteResult, this fills a new Intent; getBoardId and getBoardTitle read it once
        // findAction has received it.
        Intent intent = new Intent(Const.EDIT_ACTION);
        intent.putExtra(BoardAction.BOARD_ID_EXTRA, boardId);
        intent.putExtra(BoardAction.BOARD_TITLE_EXTRA, title);
        return intent;
    }

    public long getBoardId() {
        return intentWithAction.getLongExtra(BoardAction.BOARD_ID_EXTRA, BoardAction.WRONG_ID);
    }

    public boolean isBoardAdded() {
        return this == BoardAction.ADD;
    }

    public String getBoardTitle() {
        return intentWithAction.getStringExtra(BoardAction.BOARD_TITLE_EXTRA);
    }

    public static class Const {
        public static final String EDIT_ACTION = "pl.jaldaria.ui.board.actions.EDIT_ACTION";
        public static final String ADD_ACTION = "pl.jaldaria.ui.board.actions.ADD_ACTION";
        public static final String DELETE_ACTION = "pl.jaldaria.ui.board.actions.DELETE_ACTION";
    }

}

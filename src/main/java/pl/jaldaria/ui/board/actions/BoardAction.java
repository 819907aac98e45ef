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

    private final Intent intentWithAction;

    BoardAction(String intentAction) {
        this.intentWithAction = new Intent(intentAction);
    }

    /**
     * Matches on the Intent action string alone. A null Intent or an unknown action gives null.
     */
    public static BoardAction findAction(Intent intentWithAction) {
        if (intentWithAction != null) {
            for (BoardAction action : BoardAction.values()) {
                if (action.intentWithAction.getAction().equals(intentWithAction.getAction()))
                    return action;
            }
        }
        return null;
    }

    public static Intent getAddResult() {
        return BoardAction.ADD.intentWithAction;
    }

    /**
     * Returns the Intent held by the DELETE constant itself. The id extra is written onto that
     * shared instance, not onto a new Intent.
     */
    public static Intent getDeleteResult(long boardId) {
        Intent intent = BoardAction.DELETE.intentWithAction;
        intent.putExtra(BoardAction.BOARD_ID_EXTRA, boardId);
        return intent;
    }

    public static Intent getEditResult(long boardId, String title) {
        // Like getDeleteResult, this fills the EDIT constant's own Intent, which getBoardId and
        // getBoardTitle later read.
        Intent intent = BoardAction.EDIT.intentWithAction;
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

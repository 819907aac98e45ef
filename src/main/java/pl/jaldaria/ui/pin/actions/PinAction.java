package pl.jaldaria.ui.pin.actions;

import android.content.Intent;

/**
 * Result intents for pin screens, matched by their action string.
 */
public enum PinAction {
    EDIT(Const.EDIT_ACTION), LIKE(Const.LIKE_ACTION), DELETE(Const.DELETE_ACTION);

    public final static int REQUEST = 462;
    public final static long WRONG_ID = -1;
    private static final String PIN_ID_EXTRA = "pl.jaldaria.ui.pin.actions.PIN_ID_EXTRA";
    private static final String PIN_LIKED_EXTRA = "pl.jaldaria.ui.pin.actions.PIN_LIKED_EXTRA";
    private static final String PIN_TITLE_EXTRA = "pl.jaldaria.ui.pin.actions.PIN_TITLE_EXTRA";
    private static final String PIN_CHANGED_BOARD_EXTRA = "pl.jaldaria.ui.pin.actions.PIN_CHANGED_BOARD_EXTRA";
    /**
     * One Intent per constant: the one findAction last received for it, whose extras the getters
     * read. Each get*Result method fills and returns a new Intent.
     */
    private Intent intentWithAction;

    PinAction(String action) {
        intentWithAction = new Intent(action);
    }

    /**
     * Null for a null intent or an unknown action. The constant returned keeps the intent passed
     * in and reads its extras from it.
     */
    public static PinAction findAction(Intent intentWithAction) {
        if (intentWithAction != null)
            for (PinAction action : PinAction.values()) {
                if (action.intentWithAction.getAction().equals(intentWithAction.getAction())) {
                    action.intentWithAction = intentWithAction;
                    return action;
                }
            }

        return null;
    }

    public static Intent getDeleteResult(long pin_id) {
        Intent action = new Intent(Const.DELETE_ACTION);
        action.putExtra(PIN_ID_EXTRA, pin_id);
        return action;
    }

    public static Intent getLikeResult(long pin_id, boolean liked) {
        Intent action = new Intent(Const.LIKE_ACTION);
        action.putExtra(PIN_ID_EXTRA, pin_id);
        action.putExtra(PIN_LIKED_EXTRA, liked);
        return action;
    }

    public static Intent getEditResult(long pin_id, String title, boolean changedBoard) {
        Intent action = new Intent(Const.EDIT_ACTION);
        action.putExtra(PIN_ID_EXTRA, pin_id);
        action.putExtra(PIN_TITLE_EXTRA, title);
        action.putExtra(PIN_CHANGED_BOARD_EXTRA, changedBoard);
        return action;
    }

    public long getPinId() {
        // WRONG_ID (-1) when the received intent carries no pin id.
        return intentWithAction.getLongExtra(PIN_ID_EXTRA, WRONG_ID);
    }

    public String getPinTitle() {
        return intentWithAction.getStringExtra(PIN_TITLE_EXTRA);
    }

    public boolean getIsPinLiked() {
        return intentWithAction.getBooleanExtra(PIN_LIKED_EXTRA, false);
    }

    public boolean getPinBoardChanged() {
        return intentWithAction.getBooleanExtra(PIN_CHANGED_BOARD_EXTRA, false);
    }

    public static class Const {
        public final static String EDIT_ACTION = "pl.jaldaria.ui.pin.actions.EDIT_ACTION";
        public final static String DELETE_ACTION = "pl.jaldaria.ui.pin.actions.DELETE_ACTION";
        public final static String LIKE_ACTION = "pl.jaldaria.ui.pin.actions.LIKE_ACTION";
    }
}

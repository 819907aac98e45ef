/*
 * Follow activity whose nested "more" object holds the follow type plus optional board and pin
 * data. The getters guard each optional part and return null when it is missing.
 */
package pl.jaldaria.api.response.activities;

import pl.jaldaria.api.API;

@SuppressWarnings("unused")
public class FollowActivityJsonModel extends ActivityJsonModel {

    private static final String BOARD = "board";
    private static final String TAG_MENTION = "tag_mention";
    private static final String USER = "user";

    private More more;

    /**
     * Unlike the other activity models, a missing pin_data yields null rather than an exception.
     * The object more itself is still assumed present.
     */
    @Override public String getPinTitle() { return more.pin_data != null ? more.pin_data.title : null; }
    @Override public String getPinThumb() { return more.pin_data != null ? more.pin_data.thumb : null; }

    public boolean isBoard() {
        return more.follow_type.equalsIgnoreCase(BOARD);
    }

    public boolean isTag() {
        return more.follow_type.equalsIgnoreCase(TAG_MENTION);
    }

    /**
     * Returns null both when board_data is absent and when API.isTextEmpty reports its title
     * empty.
     */
    public String getBoardTitle() {
        return (more.board_data != null && !API.isTextEmpty(more.board_data.title)) ?
                more.board_data.title : null;
    }

    private static class BoardData {
        private String title;
    }

    public static class PinData {
        private String title;
        private String thumb;
    }

    public static class More {
        private String follow_type;
        private BoardData board_data;
        private PinData pin_data;
    }
}

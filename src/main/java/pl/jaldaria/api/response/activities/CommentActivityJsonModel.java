/*
 * Comment activity whose pin data and comment text sit under a nested "more" object.
 */
package pl.jaldaria.api.response.activities;

public class CommentActivityJsonModel extends ActivityJsonModel {

    @SuppressWarnings("unused")
    private More more;

    /**
     * Assumes more and pin_data are both present. If either is absent, these getters throw
     * NullPointerException.
     */
    @Override public String getPinTitle() { return more.pin_data.title; }
    @Override public String getPinThumb() { return more.pin_data.thumb; }
    public String getCommentContent() { return more.comment_content; }

    public static class More {

        @SuppressWarnings("unused")
        private PinData pin_data;
        @SuppressWarnings("unused")
        private String comment_content;

        public static class PinData {

            @SuppressWarnings("unused")
            private String title;
            @SuppressWarnings("unused")
            private String thumb;
        }

    }
}

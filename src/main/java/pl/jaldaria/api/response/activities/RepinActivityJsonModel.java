/*
 * Repin activity whose pin title and thumbnail come from the nested more.pin_data object.
 */
package pl.jaldaria.api.response.activities;

public class RepinActivityJsonModel extends ActivityJsonModel {

    @SuppressWarnings("unused")
    private More more;

    /**
     * There are no null checks, so a missing more or pin_data makes these getters throw
     * NullPointerException.
     */
    @Override public String getPinTitle() { return more.pin_data.title; }
    @Override public String getPinThumb() { return more.pin_data.thumb; }

    public static class More {

        @SuppressWarnings("unused")
        private PinData pin_data;

        public static class PinData {

            @SuppressWarnings("unused")
            private String title;
            @SuppressWarnings("unused")
            private String thumb;
        }
    }
}

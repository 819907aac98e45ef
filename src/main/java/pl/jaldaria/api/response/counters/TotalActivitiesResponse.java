/*
 * Totals per activity type, read from a nested data object. Every getter dereferences data, so a
 * reply without it throws NullPointerException.
 */
package pl.jaldaria.api.response.counters;

public class TotalActivitiesResponse {

    private Data data;

    public int getLikes() { return data.total_likes; }

    public int getComments() { return data.total_comments; }

    public int getFollows() { return data.total_follows; }

    public int getRepins() { return data.total_repins; }

    private static class Data {
        public int total_likes;
        public int total_comments;
        public int total_repins;
        public int total_follows;
    }
}

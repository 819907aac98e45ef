/*
 * Unread counts per activity type, read from a nested data object. Every getter dereferences data,
 * so a reply without it throws NullPointerException.
 */
package pl.jaldaria.api.response.counters;

public class UnreadActivitiesResponse {

    private Data data;

    public int getLikes() { return data.unread_likes; }

    public int getComments() { return data.unread_comments; }

    public int getFollows() { return data.unread_follows; }

    public int getRepins() { return data.unread_repins; }

    private static class Data {
        public int unread_likes;
        public int unread_comments;
        public int unread_repins;
        public int unread_follows;
    }
}

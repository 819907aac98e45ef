package pl.jaldaria.ui.activities;

public class ActivitiesCounter {

    private final int unread_likes;
    private final int unread_comments;
    private final int unread_follows;
    private final int unread_repins;

    public ActivitiesCounter(int unread_likes, int unread_comments, int unread_follows, int unread_repins) {
        this.unread_likes = unread_likes;
        this.unread_comments = unread_comments;
        this.unread_follows = unread_follows;
        this.unread_repins = unread_repins;
    }

    public int getLikes() {
        return unread_likes;
    }

    public int getComments() {
        return unread_comments;
    }

    public int getFollows() {
        return unread_follows;
    }

    public int getRepins() {
        return unread_repins;
    }

    /**
     * The order is likes, comments, repins, follows, which differs from the constructor order. It
     * must match the tab titles and the fragment positions 0–3 in WatchActivitiesActivity.
     */
    public int[] getCountersInArray() {
        return new int[]{unread_likes, unread_comments, unread_repins, unread_follows};
    }
}

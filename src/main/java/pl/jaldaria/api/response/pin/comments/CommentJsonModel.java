/*
 * One comment on a pin, with its author, vote counts, text, and a relative add date kept as a
 * string.
 */
package pl.jaldaria.api.response.pin.comments;

public class CommentJsonModel
{
    public long id;

    public String login;
    public String avatar;

    public int likes_count;
    public int dislikes_count;

    public String content;

    public String add_date_ago;

    public String parent_login;
}

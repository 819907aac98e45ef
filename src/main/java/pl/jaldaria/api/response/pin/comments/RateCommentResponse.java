/*
 * Result of rating a comment, carrying the like and dislike counts returned by the server.
 */
package pl.jaldaria.api.response.pin.comments;

import pl.jaldaria.api.response.SuccessResponse;

public class RateCommentResponse extends SuccessResponse
{
    public int likes_count;
    public int dislikes_count;
}

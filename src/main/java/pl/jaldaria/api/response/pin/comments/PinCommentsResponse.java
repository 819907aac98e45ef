/*
 * Response wrapping the comments of a pin in the data list.
 */
package pl.jaldaria.api.response.pin.comments;

import java.util.List;

import pl.jaldaria.api.response.SuccessResponse;

public class PinCommentsResponse extends SuccessResponse
{
    public List<CommentJsonModel> data;
}

/*
 * A tag on a pin together with a user id; PinDetailResponse holds a list of these.
 */
package pl.jaldaria.api.response.pin.tag;

public class TagJsonModel
{
    public String tag;
    public long user_id;
}

/*
 * Users who liked a pin; a plain model that does not extend SuccessResponse.
 */
package pl.jaldaria.api.response.profile.pin;

import java.util.List;

public class PinLikersProfilesResponse
{
    public List<PinFollowingProfileJsonModel> users_liked;
}

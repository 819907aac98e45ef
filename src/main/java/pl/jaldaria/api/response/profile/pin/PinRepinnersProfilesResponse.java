/*
 * Users who repinned a pin, under users_pinned; it has no SuccessResponse base class.
 */
package pl.jaldaria.api.response.profile.pin;

import java.util.List;

public class PinRepinnersProfilesResponse
{
    public List<PinFollowingProfileJsonModel> users_pinned;
}

/*
 * Follow or unfollow result that works like PinLikeResponse: success needs an empty error, and
 * status is compared ignoring case.
 */
package pl.jaldaria.api.response.profile;

import pl.jaldaria.api.response.SuccessResponse;

public class FollowProfileResponse extends SuccessResponse
{
    public boolean isFollowing()
    {
        return status.equalsIgnoreCase("following");
    }

    public boolean isUnFollowing()
    {
        return status.equalsIgnoreCase("unfollowing");
    }

    @Override
    public boolean isSuccess()
    {
        return isErrorEmpty();
    }
}

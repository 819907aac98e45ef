/*
 * Response listing followed profiles under the userfollow_data key, not under data.
 */
package pl.jaldaria.api.response.profile.list;

import java.util.List;

import pl.jaldaria.api.response.SuccessResponse;

public class FollowingProfilesResponse extends SuccessResponse
{
    public List<FollowingProfileJsonModel> userfollow_data;
}

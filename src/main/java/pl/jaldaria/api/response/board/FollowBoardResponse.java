/*
 * Follow or unfollow reply where success means only that no error is present. The status tells
 * which state resulted.
 */
package pl.jaldaria.api.response.board;

import pl.jaldaria.api.response.SuccessResponse;

public class FollowBoardResponse extends SuccessResponse {

    /**
     * These compare status without an empty check first.
     */
    public boolean isFollowing() {
        return status.equalsIgnoreCase("following");
    }

    public boolean isUnFollowing() {
        return status.equalsIgnoreCase("unfollowing");
    }

    @Override
    public boolean isSuccess() {
        return isErrorEmpty();
    }
}

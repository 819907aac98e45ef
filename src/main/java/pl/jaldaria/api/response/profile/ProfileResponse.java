/*
 * Profile response in which user_data carries the counters and profile text, and user_followed is
 * a separate int flag next to it.
 */
package pl.jaldaria.api.response.profile;

import pl.jaldaria.api.response.SuccessResponse;

public class ProfileResponse extends SuccessResponse
{
    /**
     * UserData is a non-static inner class, so in Java each instance belongs to an enclosing
     * ProfileResponse.
     */
    public class UserData
    {
        public long id;
        public String login;
        public int liked_count;
        public int pins_count;
        public int boards_count;
        public String location;
        public int following_boards_count;
        public int following_count;
        public int followers_count;
        public String bigavatar;
        public String bio;
        public int official;
    }

    public UserData user_data;

    public int user_followed;
}

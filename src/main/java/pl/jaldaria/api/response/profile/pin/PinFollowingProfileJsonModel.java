/*
 * User entry shared by the pin likers and repinners lists; followed is an int flag.
 */
package pl.jaldaria.api.response.profile.pin;

public class PinFollowingProfileJsonModel
{
    public long user_id;
    public String login;
    public String avatar;
    public int followed;
}

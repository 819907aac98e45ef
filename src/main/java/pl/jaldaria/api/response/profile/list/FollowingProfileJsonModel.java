/*
 * One followed profile; unlike PinFollowingProfileJsonModel, this model declares followed as a
 * boolean, not an int.
 */
package pl.jaldaria.api.response.profile.list;

public class FollowingProfileJsonModel
{
    public long user_id;
    public String login;
    public String avatar;
    public boolean followed;
}

/*
 * A login and avatar pair, used for the lists of users who pinned or liked a pin.
 */
package pl.jaldaria.api.response.profile.avatar;

public class ProfileAvatarJsonModel
{
    public String login;
    public String avatar;
}

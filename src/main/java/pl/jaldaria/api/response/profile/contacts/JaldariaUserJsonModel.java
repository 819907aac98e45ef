/*
 * One user entry of CheckedContactsResponse; followed is an int, not a boolean.
 */
package pl.jaldaria.api.response.profile.contacts;

public class JaldariaUserJsonModel
{
    public long id;

    public String login;
    public String avatar;
    public String email;

    public int followed;
}

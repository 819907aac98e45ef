/*
 * Base fields shared by every activity item in the activity list replies. The snake_case field
 * names are read straight from the JSON, so renaming one breaks deserialization.
 */
package pl.jaldaria.api.response.activities;

@SuppressWarnings("unused")
public abstract class ActivityJsonModel {

    protected long id;
    protected String add_date_nice;
    protected boolean for_user_read;
    protected String action_target_link;
    protected String avatar;
    protected String login;
    protected String text;

    public long getId() {
        return id;
    }

    public String getAdd_date_nice() {
        return add_date_nice;
    }

    public boolean isFor_user_read() {
        return for_user_read;
    }

    public String getAction_target_link() {
        return action_target_link;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLogin() {
        return login;
    }

    public String getText() {
        return text;
    }

    /**
     * Each subclass answers these from its own nested payload, so callers can show any activity
     * kind without knowing its layout.
     */
    public abstract String getPinThumb();
    public abstract String getPinTitle();
}

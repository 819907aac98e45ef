/*
 * Reply to a profile edit. fields holds the location, two www entries and the about text, and each
 * of these is wrapped in its own class with a single value string, matching the nested JSON
 * objects.
 */
package pl.jaldaria.api.response.profile.edit;

import pl.jaldaria.api.response.SuccessResponse;

public class EditProfileResponse extends SuccessResponse
{
    public Fields fields;

    public static class Fields
    {
        public Location location;
        public WwwMain www_main;
        public WwwFb www_fb;

        public About about;

        public static class WwwFb
        {
            public String value;
        }

        public static class WwwMain
        {
            public String value;
        }

        public static class Location
        {
            public String value;
        }

        public static class About
        {
            public String value;
        }
    }
}

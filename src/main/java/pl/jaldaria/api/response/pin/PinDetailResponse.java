/*
 * Model of one pin's detail view, combining the pin's own data with more pins and the users who
 * pinned or liked it. Field names match the JSON keys directly, since only this pin's nested types
 * are named.
 */
package pl.jaldaria.api.response.pin;

import java.util.List;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.api.response.pin.list.PinListJsonModel;
import pl.jaldaria.api.response.pin.tag.TagJsonModel;
import pl.jaldaria.api.response.profile.avatar.ProfileAvatarJsonModel;

public class PinDetailResponse extends SuccessResponse
{
    public List<PinListJsonModel> more_pins;
    public PinData pin_data;
    public List<ProfileAvatarJsonModel> users_pinned;
    public List<ProfileAvatarJsonModel> users_liked;

    public static class PinData
    {
        public String avatar;
        public String user_login;
        public int user_official;

        public String source_link;
        public String show_pixel;
        public String image_full;
        public int thumb_big_height;
        public String title;

        public String board_link;
        public String board_title;

        public float price;
        /**
         * has_price, is_movie, pin_liked and user_official are declared int, so the JSON must
         * carry numbers for these flags rather than true or false.
         */
        public int has_price;
        public int price_diff;
        public int is_movie;
        public int pin_liked;

        public long pin_id;

        public int category_id;

        /**
         * The add date stays the raw string from the response and is not parsed here.
         */
        public String added;

        public List<TagJsonModel> tags;
    }
}

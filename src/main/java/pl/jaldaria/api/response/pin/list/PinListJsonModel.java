/*
 * One pin entry in a list, holding counters, image strings at several sizes, price fields and int
 * flags. PinListResponse, SimilarPinsListResponse and the more_pins list of PinDetailResponse all
 * use this model.
 */
package pl.jaldaria.api.response.pin.list;

public class PinListJsonModel
{
    public int global_views;
    public int global_likes_count;
    public int global_comments_count;
    public int global_repins_count;

    public String image_full;
    public String thumb_big;
    public int thumb_big_height;

    public String show_pixel;
    public String title;
    public String link;

    public int is_movie;
    public int pin_liked;

    public long pin_id;

    public float price;
    public int has_price;
    public int price_diff;

    public String thumb_medium;  
}

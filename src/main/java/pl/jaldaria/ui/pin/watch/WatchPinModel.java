/*
 * Immutable snapshot of one pin's details for the pin screen, built only through getFromResponse
 * from a PinDetailResponse.
 */
package pl.jaldaria.ui.pin.watch;

import pl.jaldaria.api.response.pin.PinDetailResponse;
import pl.jaldaria.ui.pin.list.PinListModel;

/**
 * The pin of the detail screen, built from the server's pin details.
 */
class WatchPinModel {
    public final long id;
    public final boolean liked;
    public final String pin_link;
    public final String title;
    public final String image_link;
    public final int category_id;
    public final boolean is_movie;
    public final boolean has_price;
    public final float price;
    public final int price_diff;
    public final float ratio;
    public final String show_pixel;
    public final String source_link;

    private WatchPinModel(String fullLink, PinDetailResponse.PinData pin) {
        id = pin.pin_id;
        // The server sends flags as integers; only 1 counts as true, and 0 or any other value
        // gives false.
        liked = pin.pin_liked == 1;
        // The link comes from the caller rather than from the response.
        pin_link = fullLink;
        title = pin.title;
        image_link = pin.image_full;
        category_id = pin.category_id;
        is_movie = pin.is_movie == 1;
        has_price = pin.has_price == 1;
        price = pin.price;
        price_diff = pin.price_diff;
        // The aspect ratio is computed by PinListModel.measureRatio from the big thumbnail's
        // height alone.
        ratio = PinListModel.measureRatio(pin.thumb_big_height);
        show_pixel = pin.show_pixel;
        source_link = pin.source_link;
    }

    static WatchPinModel getFromResponse(String fullLink, PinDetailResponse pinDetail) {
        return new WatchPinModel(fullLink, pinDetail.pin_data);
    }
}

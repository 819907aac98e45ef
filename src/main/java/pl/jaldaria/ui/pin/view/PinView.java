/*
 * A FrameLayout tile showing one pin: its image, price, sale badge, video marker and promoted
 * marker. Two entry points map a PinListModel onto bind. The list variant also paints an
 * alternating placeholder colour, which PinImageView clears after a successful load. The watch
 * variant uses download_link instead of image_link. bind sets each overlay's visibility and passes
 * the image URL, ratio and pixel URL to pin_iv, which loads on its next measure pass. The child
 * views are null until the layout has been inflated, so binding must wait until then.
 */
package pl.jaldaria.ui.pin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.ui.pin.list.PinListModel;

@EViewGroup(R.layout.view_pin)
public class PinView extends FrameLayout {
    @ViewById
    protected TextView pin_sale_tv;
    @ViewById
    protected PinImageView pin_iv;
    @ViewById
    protected TextView pin_price_tv;
    @ViewById
    protected View pin_video_iv;
    @ViewById
    protected View pin_promoted_iv;
    /**
     * The price format takes a float and the sale format takes an int.
     */
    @StringRes(R.string.price_format)
    protected String priceFormat;
    @StringRes(R.string.pin_sale_format)
    protected String saleFormat;
    @DrawableRes(R.drawable.selectable_light_transparent_btn)
    protected Drawable foreground;
    @ColorRes(R.color.list_gray)
    protected int grayColor;
    @ColorRes(R.color.list_green)
    protected int greenColor;

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the resources are assigned but before the layout is inflated, so only resource
     * fields may be used here.
     */
    @AfterInject
    protected void init() {
        setForeground(foreground);
    }

    /**
     * Leaves pin_iv's background colour unchanged, unlike bindPinList.
     */
    public void bindPinListForWatch(final PinListModel pin) {
        bind(pin.is_movie, pin.has_price, pin.price, pin.price_diff, pin.download_link, pin.ratio,
                pin.show_pixel);
    }

    public void bindPinList(boolean isEven, final PinListModel pin) {
        // The placeholder colour stays visible until PinImageView's load succeeds.
        if (isEven) {
            pin_iv.setBackgroundColor(greenColor);
        } else {
            pin_iv.setBackgroundColor(grayColor);
        }
        bind(pin.is_movie, pin.has_price, pin.price, pin.price_diff, pin.image_link, pin.ratio,
                pin.show_pixel);
    }

    public void bind(boolean isMovie, boolean hasPrice, float price,
                     int priceDiff, String imageLink, float ratio, String showPixelUrl) {
        if (isMovie) {
            pin_video_iv.setVisibility(VISIBLE);
        } else {
            pin_video_iv.setVisibility(GONE);
        }
        // The promoted marker appears exactly when a show-pixel URL is present.
        if (TextUtils.isEmpty(showPixelUrl)) {
            pin_promoted_iv.setVisibility(GONE);
        } else {
            pin_promoted_iv.setVisibility(VISIBLE);
        }
        if (hasPrice) {
            // A price of 0 or below hides the price label even when hasPrice is true.
            if (price > 0) {
                pin_price_tv.setText(String.format(priceFormat, price));
                pin_price_tv.setVisibility(VISIBLE);
            } else {
                pin_price_tv.setVisibility(GONE);
            }
            // Any nonzero difference, negative ones included, shows the sale badge.
            if (priceDiff != 0) {
                pin_sale_tv.setText(String.format(saleFormat, priceDiff));
                pin_sale_tv.setVisibility(VISIBLE);
            } else {
                pin_sale_tv.setVisibility(GONE);
            }
        } else {
            pin_sale_tv.setVisibility(GONE);
            pin_price_tv.setVisibility(GONE);
        }
        // Always replaces the pixel URL, with null included, and triggers a re-measure that starts
        // the load.
        pin_iv.bindTo(imageLink, ratio, showPixelUrl);
    }

}

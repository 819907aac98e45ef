/*
 * An ImageView whose height is its measured width times a ratio, capped at twice the width. It
 * loads the bound image through the application's Picasso instance at exactly that size. bindTo
 * only stores the URL and ratio and requests layout. The next measure pass with a positive size
 * starts the load and clears the pending URL, so later passes don't reload it. A successful load
 * clears the placeholder background and fetches the show-pixel URL once.
 */
package pl.jaldaria.ui.pin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EView;

import pl.jaldaria.system.app.ZApplication;

@EView
public class PinImageView extends ImageView implements Callback {
    @App
    protected ZApplication app;
    /**
     * Pending image URL; set by bindTo and cleared once a measure pass has started its load.
     */
    private String mLoadingUrl;
    /**
     * Height-to-width ratio; the default of 1 gives a square.
     */
    private float mHeightRatio = 1F;
    private String mShowPixelUrl;

    public PinImageView(Context context) {
        super(context);
    }

    public PinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Leaves mShowPixelUrl as it was, so a pixel URL from an earlier bind that was not yet fetched
     * stays pending.
     */
    public void bindTo(final String imageUrl, float heightRatio) {
        mLoadingUrl = imageUrl;
        mHeightRatio = heightRatio;
        // Needed because the image load only starts inside onMeasure.
        requestLayout();
    }

    public void bindTo(final String imageUrl, float heightRatio, String pixelShowUrl) {
        mLoadingUrl = imageUrl;
        mHeightRatio = heightRatio;
        mShowPixelUrl = pixelShowUrl;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is not reported to the dimension manager in the layout editor preview.
        if (!isInEditMode()) {
            app.getDimensionManager().setColumnWidth(width);
        }
        // clip image too long
        int height = Math.min((int) (width * mHeightRatio), width * 2);
        // EXACTLY makes the superclass use the derived height whatever the parent offered.
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
        // With a zero size the URL stays pending, so a later measure pass can load it.
        if (mLoadingUrl != null && width > 0 && height > 0) {
            app.getPicasso().load(mLoadingUrl)
                    .resize(width, height)
                    .centerCrop().noFade().into(this, this);
            // Cleared so that repeated measure passes don't start duplicate requests.
            mLoadingUrl = null;
        }
    }

    @Override
    public void onSuccess() {
        // Removes the placeholder colour set before loading, so it no longer shows behind the
        // image.
        setBackgroundResource(0);
        checkShowingPixel();
    }

    // fetch the 1x1 show pixel once, bypassing the memory cache
    @Background
    void checkShowingPixel() {
        if (!TextUtils.isEmpty(mShowPixelUrl)) {
            app.getPicasso().load(mShowPixelUrl).resize(1, 1)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().fetch();
            // Cleared so the pixel is fetched only once per bind.
            mShowPixelUrl = null;
        }
    }

    @Override
    public void onError() {
    }
}

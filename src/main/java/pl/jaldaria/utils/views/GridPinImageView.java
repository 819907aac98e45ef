/*
 * Image view for grid pins that sizes itself from its width and a ratio, then loads one of three
 * image URLs chosen by that width. bindTo stores Picasso and the URLs and requests layout. The
 * next onMeasure starts one load and clears both, so each bind loads once. The view is its own
 * load callback and clears its background when the image arrives.
 */
package pl.jaldaria.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class GridPinImageView extends ImageView implements Callback {

    private float mHeightRatio = 1.0f;
    private LoadingUrls mLoadingUrl;
    private Picasso picasso;

    private class LoadingUrls{
        private final String full;
        private final String thumb_big;
        private final String thumb_middle;
        private LoadingUrls(String full, String thumb_big, String thumb_middle){
            this.full = full;
            this.thumb_big = thumb_big;
            this.thumb_middle = thumb_middle;
        }
    }

    public GridPinImageView(Context context) {
        super(context);
    }

    public GridPinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindTo (Picasso picasso, String thumb_big, String thumb_middle, String full, float heightRatio){
        this.picasso = picasso;
        this.mLoadingUrl = new LoadingUrls(full, thumb_big, thumb_middle);
        this.mHeightRatio = heightRatio;
        requestLayout();
    }

    public double getHeightRatio() { return mHeightRatio; }

    public void setHeightRatio(float ratio) {
        // Layout is only requested when the ratio actually changes.
        if (ratio != mHeightRatio) {
            mHeightRatio = ratio;
            requestLayout();
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is capped at twice the width: width 300 with ratio 3 gives 900, which is cut to
        // 600.
        int height = Math.min((int) (width * mHeightRatio), width * 2);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        if(mLoadingUrl != null && picasso != null){
            // Pick the image variant that fits the measured width
            if(width > 250){
                picasso.load(mLoadingUrl.full).resize(width, height).centerCrop().noFade().into(this, this);
            } else if(width > 192){
                picasso.load(mLoadingUrl.thumb_big).resize(width, height).centerCrop().noFade().into(this, this);
            } else {
                picasso.load(mLoadingUrl.thumb_middle).resize(width, height).centerCrop().noFade().into(this, this);
            }
            mLoadingUrl = null;
            picasso = null;
        }
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    public void onSuccess() { this.setBackgroundResource(0); }

    @Override
    public void onError() { }
}

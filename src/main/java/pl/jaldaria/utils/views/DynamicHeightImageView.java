/*
 * Image view whose height follows its width times a ratio, and which starts its Picasso image load
 * only once the measured size is known. bindTo stores the request and the ratio and asks for
 * layout. onMeasure then sizes the view, resizes and centre-crops the pending request to fit,
 * starts it, and clears it so later measure passes do not load again.
 */
package pl.jaldaria.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pl.jaldaria.utils.Device;

public class DynamicHeightImageView extends ImageView {
    private float mHeightRatio = 1.0f;
    private RequestCreator request;
    private Callback callback;
    private int textureHeight;
    public DynamicHeightImageView(Context context) {
        super(context);
        init(context);
    }
    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context) {
        // The height ceiling is kept 10 below the device's maximum texture size, and is left unset
        // in the layout editor.
        if(!isInEditMode()) this.textureHeight = Device.maxTextureSize(context) - 10;
    }

    public void setPicassoCallback(Callback callback){
        this.callback = callback;
    }

    public void bindTo(Picasso picasso, String link, float ratio){
        this.request = picasso.load(link).skipMemoryCache();
        this.mHeightRatio = ratio;
        requestLayout();
    }

    public void setHeightRatio(float HeightRatio) {
        mHeightRatio = HeightRatio;
        requestLayout();
    }
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * mHeightRatio);

        // Clamp the height to the maximum texture size and scale the width to keep the ratio
        int resizeWidth;
        // Example: with a ceiling of 1000, width 800 and ratio 2, the height of 1600 is cut to
        // 1000 and the request width becomes 500, keeping the ratio; the view itself keeps its
        // full measured width.
        if(height >= textureHeight) {
            height = textureHeight;
            resizeWidth = (int)(textureHeight / mHeightRatio);
        } else {
            resizeWidth = width;
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        if(request != null){
            if(callback != null){
                // If either size is zero, fit() is used instead, so Picasso waits for the view's
                // laid-out size.
                if(resizeWidth > 0 && height > 0) {
                    request.resize(resizeWidth, height);
                } else {
                    request.fit();
                }
                request.centerCrop().into(this, callback);
            } else {
                if(resizeWidth > 0 && height > 0) {
                    request.resize(resizeWidth, height);
                } else {
                    request.fit();
                }
                request.centerCrop().into(this);
            }
            request = null;
        }
    }

    @Override
    public boolean isInEditMode() { return super.isInEditMode(); }
}

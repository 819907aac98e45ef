/*
 * Subclass of PinView that fills its resource fields, inflates view_pin into itself and looks up
 * the child views. The constructor runs init_, which loads the strings, drawable and colours and
 * then calls init(). On the first onFinishInflate, which build calls and layout inflation also
 * reaches, the layout is inflated and the notifier calls onViewChanged, which assigns the child
 * fields. Calling bind before that point finds null children.
 */
package pl.jaldaria.ui.pin.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.app.acts.R;

public final class PinView_ extends PinView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PinView_(Context context) {
        super(context);
        init_();
    }

    public PinView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PinView build(Context context) {
        PinView_ instance = new PinView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the layout twice, which would add duplicate children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_pin, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        priceFormat = resources_.getString(R.string.price_format);
        saleFormat = resources_.getString(R.string.pin_sale_format);
        foreground = resources_.getDrawable(R.drawable.selectable_light_transparent_btn);
        grayColor = resources_.getColor(R.color.list_gray);
        greenColor = resources_.getColor(R.color.list_green);
        // Called after foreground is assigned; calling it earlier would pass null to
        // setForeground.
        init();
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    }

    public static PinView build(Context context, AttributeSet attrs) {
        PinView_ instance = new PinView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast needs the layout's view with that id to be of the matching type; pin_iv must
        // be a PinImageView or a subclass of it.
        pin_sale_tv = (TextView) hasViews.findViewById(R.id.pin_sale_tv);
        pin_iv = (PinImageView) hasViews.findViewById(R.id.pin_iv);
        pin_price_tv = (TextView) hasViews.findViewById(R.id.pin_price_tv);
        pin_video_iv = hasViews.findViewById(R.id.pin_video_iv);
        pin_promoted_iv = hasViews.findViewById(R.id.pin_promoted_iv);
    }
}

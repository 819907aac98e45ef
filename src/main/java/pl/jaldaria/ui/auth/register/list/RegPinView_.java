/*
 * Subclass of RegPinView that reads its colour and padding resources, inflates the cell layout
 * into itself once, and then finds the image view. Creation goes through build. build runs the
 * constructor, which loads resources and registers the listener, and then calls onFinishInflate.
 * onFinishInflate inflates the layout and notifies the listener, so that onViewChanged can assign
 * pinImageView.
 */
package pl.jaldaria.ui.auth.register.list;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.ui.pin.view.PinImageView;

public final class RegPinView_
    extends RegPinView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is added only once, even if onFinishInflate is called again after build.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RegPinView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RegPinView_(Context context) {
        super(context);
        init_();
    }

    public static RegPinView build(Context context, AttributeSet attrs) {
        RegPinView_ instance = new RegPinView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RegPinView build(Context context) {
        RegPinView_ instance = new RegPinView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_reg_pin, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below attaches to it rather than to
        // whichever notifier was current. The previous notifier is restored at the end, so setup
        // of other views is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        selectedColor = resources_.getColor(R.color.pressed_example);
        padding = resources_.getDimensionPixelSize(R.dimen.chooser_padding);
        grayColor = resources_.getColor(R.color.list_gray);
        greenColor = resources_.getColor(R.color.list_green);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs only after the layout is inflated. Until then pinImageView is null, so bind must
        // not be called on a view that has not gone through onFinishInflate.
        pinImageView = ((PinImageView) hasViews.findViewById(R.id.pin_iv));
    }

}

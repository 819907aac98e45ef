/*
 * Subclass of GridPinView that inflates its layout into itself and fills the view fields.
 * Construction registers the instance with its own notifier. The first onFinishInflate inflates
 * the layout and notifies, which runs onViewChanged to look up each child by id. The build methods
 * create a cell from code and call onFinishInflate themselves.
 */
package pl.jaldaria.ui.pin.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.ui.pin.view.PinView;

public final class GridPinView_
        extends GridPinView
        implements HasViews, OnViewChangedListener {


    /**
     * Stops the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GridPinView_(Context context) {
        super(context);
        init_();
    }

    public GridPinView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view made with new is not finished by a layout inflater, so onFinishInflate is called here
     * to inflate the layout and bind the fields before the cell is returned.
     */
    public static GridPinView build(Context context) {
        GridPinView_ instance = new GridPinView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_grid_pin, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registration goes to whichever notifier is current. This instance's notifier is swapped in
     * for the call and the previous one restored, so other registrations are left as they were.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static GridPinView build(Context context, AttributeSet attrs) {
        GridPinView_ instance = new GridPinView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Assigns each annotated field from the inflated layout; the fields stay null until this runs.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        pin_comments_tv = ((TextView) hasViews.findViewById(
                R.id.pin_comments_tv));
        title_tv = ((TextView) hasViews.findViewById(R.id.title_tv));
        pin_repin_tv = ((TextView) hasViews.findViewById(R.id.pin_repin_tv));
        pin_view_tv = ((TextView) hasViews.findViewById(R.id.pin_view_tv));
        pinView = ((PinView) hasViews.findViewById(R.id.pin_view));
        pin_likes_tv = ((TextView) hasViews.findViewById(R.id.pin_likes_tv));
    }
}

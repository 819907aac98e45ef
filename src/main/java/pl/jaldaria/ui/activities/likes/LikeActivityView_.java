/*
 * A concrete subclass of LikeActivityView that inflates its layout, binds the annotated child
 * views by id, and fills in the injected colors and application. Each constructor runs init_,
 * which reads the resources and registers this view with its own OnViewChangedNotifier. The first
 * onFinishInflate then inflates the layout and fires that notifier, which calls onViewChanged to
 * assign the view fields. The build factories call onFinishInflate at once, so their views are
 * ready for bind.
 */
package pl.jaldaria.ui.activities.likes;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication_;

public final class LikeActivityView_
    extends LikeActivityView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice. A call from build and a later call from the framework must
     * not add the layout's children again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LikeActivityView_(Context context) {
        super(context);
        init_();
    }

    public LikeActivityView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static LikeActivityView build(Context context) {
        LikeActivityView_ instance = new LikeActivityView_(context);
        // The view fields stay null until this call inflates the layout and onViewChanged runs, so
        // bind works only after it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_likes_activity, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in while it registers as a listener, then the previous
        // one is restored. That way only this instance's notifier reaches its onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        this.unreadColor = (resources_.getColor(R.color.activities_unread_bg));
        this.transparentColor = (resources_.getColor(android.R.color.transparent));
        this.app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LikeActivityView build(Context context, AttributeSet attrs) {
        LikeActivityView_ instance = new LikeActivityView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This runs after inflation, so findViewById finds the layout's children. Each one is cast
        // to the type of the field it fills.
        pin_iv = ((ImageView) hasViews.findViewById(R.id.pin_iv));
        activity_delete_btn = hasViews.findViewById(R.id.activity_delete_btn);
        activity_read_btn = hasViews.findViewById(R.id.activity_read_btn);
        ava_iv = ((ImageView) hasViews.findViewById(R.id.ava_iv));
        date_tv = ((TextView) hasViews.findViewById(R.id.date_tv));
        text_tv = ((TextView) hasViews.findViewById(R.id.text_tv));
        pin_text_tv = ((TextView) hasViews.findViewById(R.id.pin_text_tv));
        activity_see_btn = hasViews.findViewById(R.id.activity_see_btn);
    }

}

/*
 * Subclass of FollowActivityView that inflates its layout and fills the injected fields.
 * Construction runs init_ to resolve the colours and application instance and to register for
 * view-change notice. onFinishInflate then inflates the layout once and triggers onViewChanged,
 * which looks up each child view by id. build creates the view in code and calls onFinishInflate
 * itself, since no inflater does so there.
 */
package pl.jaldaria.ui.activities.follows;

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

public final class FollowActivityView_ extends FollowActivityView implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FollowActivityView_(Context context) {
        super(context);
        init_();
    }

    public FollowActivityView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FollowActivityView build(Context context) {
        FollowActivityView_ instance = new FollowActivityView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes a repeated onFinishInflate call skip inflation, so the layout's children
        // are added only once; the parent's onFinishInflate still runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_likes_activity, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only for registration and restored at the end, so other views
        // under construction keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        unreadColor = resources_.getColor(R.color.activities_unread_bg);
        transparentColor = resources_.getColor(android.R.color.transparent);
        app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FollowActivityView build(Context context, AttributeSet attrs) {
        FollowActivityView_ instance = new FollowActivityView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are filled only after inflation; a bind call before this point would find
        // them null.
        activity_see_btn = hasViews.findViewById(R.id.activity_see_btn);
        activity_delete_btn = hasViews.findViewById(R.id.activity_delete_btn);
        text_tv = (TextView) hasViews.findViewById(R.id.text_tv);
        ava_iv = (ImageView) hasViews.findViewById(R.id.ava_iv);
        activity_read_btn = hasViews.findViewById(R.id.activity_read_btn);
        pin_iv = (ImageView) hasViews.findViewById(R.id.pin_iv);
        pin_text_tv = (TextView) hasViews.findViewById(R.id.pin_text_tv);
        date_tv = (TextView) hasViews.findViewById(R.id.date_tv);
    }

}

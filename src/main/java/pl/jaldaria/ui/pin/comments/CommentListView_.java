/*
 * Concrete view to instantiate in place of CommentListView. Its constructors resolve the
 * example_color resource into greenColor and inject the application object. onFinishInflate
 * inflates the row layout once and then looks up each child view. No click listeners are set here;
 * bind attaches them for each comment.
 */
package pl.jaldaria.ui.pin.comments;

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

public final class CommentListView_ extends CommentListView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommentListView_(Context context) {
        super(context);
        init_();
    }

    public CommentListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate itself, because a view constructed in code never receives that
     * callback, and bind needs the child views.
     */
    public static CommentListView build(Context context) {
        CommentListView_ instance = new CommentListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the inflation happen once even if onFinishInflate is invoked again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_comment_list, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view with its own notifier, then restores the previous current notifier
        // so other views being built are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // Resolved in the constructor, so the color is ready before bind ever reads it.
        greenColor = resources_.getColor(R.color.example_color);
        app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommentListView build(Context context, AttributeSet attrs) {
        CommentListView_ instance = new CommentListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        likes_count_tv = ((TextView) hasViews.findViewById(R.id.likes_count_tv));
        comment_date_tv = ((TextView) hasViews.findViewById(R.id.comment_date_tv));
        comment_tv = ((TextView) hasViews.findViewById(R.id.comment_tv));
        commented_user_name_tv = ((TextView) hasViews.findViewById(R.id.commented_user_name_tv));
        comment_answer_btn = hasViews.findViewById(R.id.comment_answer_btn);
        commented_user_ava_iv = ((ImageView) hasViews.findViewById(R.id.commented_user_ava_iv));
        dislikes_count_tv = ((TextView) hasViews.findViewById(R.id.dislikes_count_tv));
        // Both answer views are plain Views, so only their visibility and click listeners are
        // used.
        comment_answer_ic = hasViews.findViewById(R.id.comment_answer_ic);
    }

}

/*
 * Subclass of CommentActivityView that inflates its layout and fills the injected fields.
 * Construction runs init_, which resolves the colours and application instance and registers the
 * view for view-change notice. onFinishInflate then inflates the layout once and triggers
 * onViewChanged, which looks up each child view by id. The static build methods are for creating
 * the view in code, where no inflater calls onFinishInflate.
 */
package pl.jaldaria.ui.activities.comments;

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

public final class CommentActivityView_ extends CommentActivityView implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from adding the layout's children a second time if it is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommentActivityView_(Context context) {
        super(context);
        init_();
    }

    public CommentActivityView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CommentActivityView build(Context context) {
        CommentActivityView_ instance = new CommentActivityView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_comment_activity, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The view's own notifier is current only while this listener registers; the previous
        // notifier is restored at the end, so other views under construction keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        unreadColor = resources_.getColor(R.color.activities_unread_bg);
        transparentColor = resources_.getColor(android.R.color.transparent);
        app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommentActivityView build(Context context, AttributeSet attrs) {
        CommentActivityView_ instance = new CommentActivityView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation; each field is set by looking up its id in the inflated layout, and
        // an id missing from the layout would leave that field null for bind.
        activity_delete_btn = hasViews.findViewById(R.id.activity_delete_btn);
        comment_content_tv = (TextView) hasViews.findViewById(R.id.comment_content_tv);
        pin_text_tv = (TextView) hasViews.findViewById(R.id.pin_text_tv);
        activity_read_btn = hasViews.findViewById(R.id.activity_read_btn);
        pin_iv = (ImageView) hasViews.findViewById(R.id.pin_iv);
        ava_iv = (ImageView) hasViews.findViewById(R.id.ava_iv);
        activity_see_btn = hasViews.findViewById(R.id.activity_see_btn);
        date_tv = (TextView) hasViews.findViewById(R.id.date_tv);
        text_tv = (TextView) hasViews.findViewById(R.id.text_tv);
    }

}

/*
 * Concrete view to instantiate in place of CommentInputView. Its constructors inject the
 * application object. onFinishInflate then inflates the layout into this view once and triggers
 * onViewChanged, which finds the child views, wires the send button to commentBtnClicked and loads
 * the avatar.
 */
package pl.jaldaria.ui.pin.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication_;

public final class CommentInputView_ extends CommentInputView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommentInputView_(Context context) {
        super(context);
        init_();
    }

    public CommentInputView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view built in code gets no inflation callback, so onFinishInflate is called here to
     * inflate and bind the children.
     */
    public static CommentInputView build(Context context) {
        CommentInputView_ instance = new CommentInputView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the children twice if onFinishInflate runs more than once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_comment_input, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's own notifier current just long enough to register the view as its
        // listener, then puts the previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommentInputView build(Context context, AttributeSet attrs) {
        CommentInputView_ instance = new CommentInputView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        user_avatar_iv = ((ImageView) hasViews.findViewById(R.id.user_avatar_iv));
        comment_et = ((EditText) hasViews.findViewById(R.id.comment_et));
        comment_btn = ((Button) hasViews.findViewById(R.id.comment_btn));
        if (comment_btn != null) {
            comment_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    commentBtnClicked();
                }
            });
        }
        // Runs last because it draws into user_avatar_iv, which is only set just above.
        loadAvatar();
    }

}

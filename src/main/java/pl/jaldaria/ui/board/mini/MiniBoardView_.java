/*
 * Concrete MiniBoardView that inflates view_mini_board into itself and fills in the child view
 * fields and the application field. During construction, init_ registers this view with its own
 * notifier. onFinishInflate inflates the layout once and fires that notifier, which calls
 * onViewChanged to look up the four children by id. Both build methods call onFinishInflate right
 * after construction, so a view made in code is ready for bind when it is returned.
 */
package pl.jaldaria.ui.board.mini;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication_;

public final class MiniBoardView_
    extends MiniBoardView
    implements HasViews, OnViewChangedListener
{

    /**
     * Lets onFinishInflate be called more than once while inflating the layout and notifying
     * listeners only the first time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MiniBoardView_(Context context) {
        super(context);
        init_();
    }

    public MiniBoardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MiniBoardView build(Context context) {
        MiniBoardView_ instance = new MiniBoardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mini_board, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in only around the registration and then the previous
        // one is restored, so the listener is added to this view's notifier and not to whichever
        // one was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MiniBoardView build(Context context, AttributeSet attrs) {
        MiniBoardView_ instance = new MiniBoardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        boardSharedIv = hasViews.findViewById(R.id.board_shared_iv);
        boardHiddenIv = hasViews.findViewById(R.id.board_hidden_iv);
        titleTv = ((TextView) hasViews.findViewById(R.id.board_title_tv));
        boardSelectedIv = hasViews.findViewById(R.id.board_selected_iv);
    }

}

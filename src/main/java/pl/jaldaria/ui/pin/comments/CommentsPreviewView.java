/*
 * Shows a CommentsAdapter's rows inside a plain LinearLayout by asking the adapter for each view
 * and adding it, with no view recycling. bindComments registers a data-set observer on the first
 * bind, so every later update or rating change on that adapter rebuilds the rows through
 * showComments. It also wires the comment input's send listener and the "show all" button.
 */
package pl.jaldaria.ui.pin.comments;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;

/**
 * Comment preview of the pin header: the adapter's rows (it lives in a grid header, so no
 * ListView), a "show all" button and the comment input. Driven from background loads.
 */
@EViewGroup(R.layout.view_comments_preview)
public class CommentsPreviewView extends LinearLayout {
    @ViewById
    protected LinearLayout comments_ll;
    @ViewById
    protected View show_all_comments_btn;
    @ViewById
    protected CommentInputView comment_input;

    private CommentsAdapter adapter;

    public CommentsPreviewView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CommentsPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The rows are rebuilt whenever the adapter's data changes.
     */
    @UiThread
    public void bindComments(CommentsAdapter adapter, CommentInputView.SendCommentListener sendListener,
                             OnClickListener showAllClick, boolean showAllBtn) {
        // Registering only while no adapter is held keeps repeated binds from stacking observers
        // that would each rebuild the rows.
        if (this.adapter == null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Reads the adapter field rather than the captured parameter, so it draws
                    // whichever adapter is current.
                    showComments();
                }
            });
        }
        this.adapter = adapter;
        comment_input.setSendCommentListener(sendListener);
        rebind(showAllBtn, showAllClick);
        // Drawn at once, because the observer fires only on later changes.
        showComments();
    }

    @UiThread
    public void rebind(boolean showAllBtn, OnClickListener showAllClick) {
        // GONE rather than INVISIBLE, so a hidden button leaves no gap.
        show_all_comments_btn.setVisibility(showAllBtn ? VISIBLE : GONE);
        show_all_comments_btn.setOnClickListener(showAllClick);
    }

    @UiThread
    public void clearCommentInput() {
        comment_input.comment_et.setText("");
    }

    /**
     * Each call rebuilds every row from scratch. Passing null makes the adapter create new views
     * instead of reusing ones still attached here.
     */
    private void showComments() {
        comments_ll.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            comments_ll.addView(adapter.getView(i, null, comments_ll));
        }
    }
}

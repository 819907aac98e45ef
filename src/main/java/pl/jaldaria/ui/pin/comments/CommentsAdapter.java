/*
 * Feeds comment rows to a list or to CommentsPreviewView and handles the clicks inside each row.
 * init stores the pin link and listener and fills the rows through update. getView builds or
 * reuses a CommentListView and hands all four of its click slots one listener that branches on the
 * clicked view's id. Rating and replying check login and connectivity on the UI thread, then call
 * the server in a @Background method. A rating patches the counts in place on the UI thread, while
 * an accepted reply only notifies the listener so its owner reloads.
 */
package pl.jaldaria.ui.pin.comments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.api.response.pin.comments.RateCommentResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

import retrofit.RetrofitError;

/**
 * Comment rows of one pin. A row's author opens the profile, the counters like or dislike the
 * comment, and the answer button replies to it ("@login ..."). Replies are reported through
 * Listener.commentsChanged.
 */
@EBean
public class CommentsAdapter extends BaseAdapter {
    @RootContext
    protected Context context;
    @App
    protected ZApplication app;

    /**
     * The adapter's own list of rows: update clears and refills it, so a caller's list is copied
     * in, and later changes to that list show only after another update.
     */
    private final List<CommentModel> comments = new ArrayList<>();
    private String pinDetailsLink;
    private Listener listener;

    /**
     * The listener is set only by init, so an adapter whose init was never called reports false
     * here.
     */
    public boolean isInitialized() {
        return listener != null;
    }

    public void init(String pinDetailsLink, Listener listener, List<CommentModel> comments) {
        this.pinDetailsLink = pinDetailsLink;
        this.listener = listener;
        update(comments);
    }

    @UiThread
    public void update(List<CommentModel> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public CommentModel getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The server's comment id serves as the row id.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound rather than rebuilt; CommentsPreviewView always passes null
        // here, so it always gets a fresh row.
        CommentListView view = convertView == null ? CommentListView_.build(context) : (CommentListView) convertView;
        final CommentModel comment = getItem(position);
        // One listener serves every clickable part of the row and tells them apart by view id; any
        // id other than the two counters and the answer button opens the author's profile.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.likes_count_tv:
                        rate(comment, CommentModel.Rate.LIKE);
                        break;
                    case R.id.dislikes_count_tv:
                        rate(comment, CommentModel.Rate.DISLIKE);
                        break;
                    case R.id.comment_answer_btn:
                        answer(comment);
                        break;
                    default:
                        WatchProfileActivity_.intent(context).login(comment.login).start();
                        break;
                }
            }
        };
        view.bind(comment, click, click, click, click);
        return view;
    }

    private void rate(CommentModel comment, CommentModel.Rate rate) {
        if (app.isLoggedWithToast() && app.isOnlineWithToast()) {
            // The lowercased enum name is the value sent, e.g. LIKE becomes "like". Locale.US
            // keeps that conversion independent of the device language.
            sendRate(comment, rate.name().toLowerCase(Locale.US));
        }
    }

    /**
     * Runs off the UI thread. The server answers with new totals rather than a change, so both
     * counters are overwritten with them.
     */
    @Background
    protected void sendRate(CommentModel comment, String rate) {
        try {
            RateCommentResponse response = app.getServer().rateComment(comment.id, rate);
            if (response.isSuccess()) {
                showRates(comment, response.likes_count, response.dislikes_count);
            } else {
                // A refused rating shows the server's own error text and leaves the counts as they
                // were.
                app.getToaster().showMessage(response.getError());
            }
        } catch (RetrofitError e) {
            // Network and HTTP failures arrive as RetrofitError; they are logged and shown as the
            // generic error.
            Logger.e(e, "rate comment error");
            app.getToaster().showCommonError();
        }
    }

    @UiThread
    protected void showRates(CommentModel comment, int likes, int dislikes) {
        // Changes the shared CommentModel directly, so the new counts stay until update next
        // replaces the rows.
        comment.likesCount = likes;
        comment.dislikesCount = dislikes;
        notifyDataSetChanged();
    }

    /**
     * Asks for the reply text, prefilled with the author's login.
     */
    private void answer(CommentModel comment) {
        if (!app.isLoggedWithToast()) {
            return;
        }
        // The trailing space separates the login from the reply, and append leaves the cursor
        // after it so typing continues the reply.
        final String prefix = "@" + comment.login + " ";
        final EditText answerEt = new EditText(context);
        answerEt.append(prefix);
        new AlertDialog.Builder(context)
                .setTitle(R.string.comment_answer_title)
                .setView(answerEt)
                .setPositiveButton(R.string.dialog_ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The length is measured against the prefix. With login "ola" the prefix
                        // "@ola " has 5 characters, so "@ola hi" (7) gives 2 and is refused, while
                        // "@ola hey" (8) gives 3 and is sent. Deleting the prefix can make the
                        // difference negative, which is also refused.
                        String text = answerEt.getText().toString();
                        // Like CommentInputView: at least 3 characters besides the login.
                        if (text.length() - prefix.length() <= 2) {
                            app.getToaster().showMessage(R.string.alert_empty_comment);
                        } else if (app.isOnlineWithToast()) {
                            // The standard AlertDialog closes on its positive button in every
                            // branch, so a reply that was too short is not kept.
                            sendAnswer(text);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_btn, null)
                .show();
    }

    @Background
    protected void sendAnswer(String text) {
        try {
            SuccessResponse response = app.getServer().commentPin(pinDetailsLink, text);
            if (response.isSuccess()) {
                // Runs on the background thread, so the listener has to move to the UI thread
                // itself, as PinCommentsActivity does with @UiThread on commentsChanged.
                listener.commentsChanged();
            } else {
                app.getToaster().showMessage(response.getError());
            }
        } catch (RetrofitError e) {
            Logger.e(e, "answer comment error");
            app.getToaster().showCommonError();
        }
    }

    /**
     * Implemented by the owner of the comment list. commentsChanged follows an accepted reply and
     * may arrive on a background thread.
     */
    public interface Listener {
        void commentsChanged();
    }
}

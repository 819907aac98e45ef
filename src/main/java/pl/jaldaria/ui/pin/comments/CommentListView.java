/*
 * One comment row in a list. bind fills every child view from a CommentModel and attaches the
 * caller's click listeners for the profile, like, dislike and answer actions. Each branch sets
 * both states of a view, because a recycled row may still show an earlier comment.
 */
package pl.jaldaria.ui.pin.comments;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;

@EViewGroup(R.layout.view_comment_list)
public class CommentListView extends LinearLayout {
    @App
    protected ZApplication app;
    @ColorRes(R.color.example_color)
    protected int greenColor;
    @ViewById(R.id.comment_answer_btn)
    protected View comment_answer_btn;
    @ViewById(R.id.comment_answer_ic)
    protected View comment_answer_ic;
    @ViewById(R.id.commented_user_ava_iv)
    protected ImageView commented_user_ava_iv;
    @ViewById(R.id.commented_user_name_tv)
    protected TextView commented_user_name_tv;
    @ViewById(R.id.comment_tv)
    protected TextView comment_tv;
    @ViewById(R.id.comment_date_tv)
    protected TextView comment_date_tv;
    @ViewById(R.id.likes_count_tv)
    protected TextView likes_count_tv;
    @ViewById(R.id.dislikes_count_tv)
    protected TextView dislikes_count_tv;

    public CommentListView(Context context) {
        super(context);
        init();
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Turning off baseline alignment keeps the horizontal children from being shifted to line up
     * their text baselines.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
    }

    /**
     * Must be called only after the child views are bound, because every field used here is a
     * child view.
     */
    public void bind(final CommentModel comment, final OnClickListener showProfileClick, final OnClickListener likeActionClick, final OnClickListener disLikeActionClick, final OnClickListener answerActionClick) {
        // An empty avatar URL skips loading: a load pending from the reused row's earlier
        // comment is cancelled and the default avatar shown.
        if (!TextUtils.isEmpty(comment.commentedUserAva))
            app.getPicasso()
                    .load(comment.commentedUserAva)
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .transform(app.getCircleTransform())
                    .into(commented_user_ava_iv);
        else {
            // Cancelling the pending load stops an earlier comment's avatar from arriving late in
            // this reused row.
            app.getPicasso().cancelRequest(commented_user_ava_iv);
            commented_user_ava_iv.setImageResource(R.drawable.ic_user_avatar);
        }

        // The avatar and the user name both open the profile through the same listener.
        commented_user_ava_iv.setOnClickListener(showProfileClick);

        if (comment.isAnswer)
            comment_answer_ic.setVisibility(VISIBLE);
        else
            comment_answer_ic.setVisibility(GONE);

        commented_user_name_tv.setOnClickListener(showProfileClick);
        commented_user_name_tv.setText(comment.login);
        comment_date_tv.setText(comment.commentTime);
        // The comment's parent login, if present, is shown bold in greenColor.
        comment_tv.setText(comment.getSpannableComment(greenColor));

        // A count of zero shows an empty label rather than "0".
        if (comment.likesCount > 0)
            likes_count_tv.setText(Integer.toString(comment.likesCount));
        else
            likes_count_tv.setText("");

        likes_count_tv.setOnClickListener(likeActionClick);

        if (comment.dislikesCount > 0)
            dislikes_count_tv.setText(Integer.toString(comment.dislikesCount));
        else
            dislikes_count_tv.setText("");

        dislikes_count_tv.setOnClickListener(disLikeActionClick);

        //no answer button for own comment
        if (app.getUser().equalsLogin(comment.login)) {
            comment_answer_btn.setVisibility(GONE);
            comment_answer_btn.setOnClickListener(null);
        } else {
            comment_answer_btn.setVisibility(VISIBLE);
            comment_answer_btn.setOnClickListener(answerActionClick);
        }

    }
}

/*
 * Comment entry row made of the user's avatar, a text field and a send button. A click checks the
 * login state and the text length, then hands the text to the registered SendCommentListener. The
 * avatar is loaded once the child views are bound.
 */
package pl.jaldaria.ui.pin.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;

@EViewGroup(R.layout.view_comment_input)
public class CommentInputView extends LinearLayout {
    @App
    protected ZApplication app;

    @ViewById(R.id.user_avatar_iv)
    protected ImageView user_avatar_iv;
    @ViewById(R.id.comment_et)
    protected EditText comment_et;
    @ViewById(R.id.comment_btn)
    protected Button comment_btn;
    private SendCommentListener sendCommentListener;


    public CommentInputView(Context context) {
        super(context);
        init();
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A horizontal layout with a weight sum of 1 lets the children share the row by their layout
     * weights.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setWeightSum(1f);
    }

    @AfterViews
    protected void loadAvatar() {
        // Skipped in the layout editor preview and for users without an avatar, who keep the
        // layout's default image.
        if (!isInEditMode() && app.getUser().hasAvatar()) {
            app.getPicasso()
                    .load(app.getUser().getAvatar())
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .fit()
                    .centerInside()
                    .transform(app.getCircleTransform())
                    .into(user_avatar_iv);
        }

    }

    @Click(R.id.comment_btn)
    protected void commentBtnClicked() {
        // Nothing further happens when this returns false.
        if (app.isLoggedWithToast()) {
            String commentText = comment_et.getText().toString();
            // At least three characters are needed: "ab" shows the empty-comment message, "abc" is
            // sent.
            if (commentText.length() > 2) {
                // Without a listener the text is only logged and dropped, so a listener must be
                // set before the user can send.
                if (sendCommentListener != null)
                    sendCommentListener.startCommentSending(commentText);
                else
                    Logger.e("SendCommentListener == null");
            } else
                app.getToaster().showMessage(R.string.alert_empty_comment);
        }


    }

    public void setSendCommentListener(SendCommentListener sendCommentListener) {
        this.sendCommentListener = sendCommentListener;
    }

    public interface SendCommentListener {
        void startCommentSending(final String text);
    }
}

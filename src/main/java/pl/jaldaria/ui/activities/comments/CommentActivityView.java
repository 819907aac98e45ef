/*
 * Shows one comment activity row and is refilled by bind for each item, so every call sets or
 * clears each view it touches. Images load through the application's Picasso instance, with the
 * avatar passed through its circle transform. The read state picks the row background and whether
 * the read and see buttons show. Field injection and layout inflation happen in
 * CommentActivityView_, which must have run before bind.
 */
package pl.jaldaria.ui.activities.comments;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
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

@EViewGroup(R.layout.view_comment_activity)
public class CommentActivityView extends LinearLayout {

    @App
    protected ZApplication app;

    @ViewById
    protected ImageView ava_iv;

    @ViewById
    protected TextView text_tv, comment_content_tv;

    @ViewById
    protected TextView date_tv, pin_text_tv;

    @ViewById
    protected View activity_read_btn, activity_delete_btn, activity_see_btn;

    @ViewById
    protected ImageView pin_iv;

    /**
     * Background for rows whose activity is not yet read; transparentColor is used once it is.
     */
    @ColorRes(R.color.activities_unread_bg)
    protected int unreadColor;

    @ColorRes(android.R.color.transparent)
    protected int transparentColor;

    public CommentActivityView(Context context) {
        super(context);
    }

    public CommentActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * showProfileClick goes to the text and avatar, showPinClick to the pin title, pin image and
     * see button, and readClick and deleteClick to their own buttons.
     */
    public void bind(CommentActivityModel activity, SpannableString spannableText, OnClickListener showProfileClick, OnClickListener showPinClick, OnClickListener readClick, OnClickListener deleteClick) {
        text_tv.setText(spannableText);
        text_tv.setOnClickListener(showProfileClick);
        if (!TextUtils.isEmpty(activity.getAvatar()))
            app.getPicasso().load(activity.getAvatar()).transform(app.getCircleTransform()).fit().centerInside().placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).into(ava_iv);
        else {
            // Cancelling stops a pending load for an earlier item from landing in this reused view
            // after the default avatar is set.
            app.getPicasso().cancelRequest(ava_iv);
            ava_iv.setImageResource(R.drawable.ic_user_avatar);
        }
        ava_iv.setOnClickListener(showProfileClick);

        pin_text_tv.setText(Html.fromHtml(activity.getPinTitle()));
        pin_text_tv.setOnClickListener(showPinClick);

        date_tv.setText(activity.getAdd_date_nice());
        if (!TextUtils.isEmpty(activity.getPinThumb()))
            app.getPicasso().load(activity.getPinThumb()).fit().centerInside().placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).into(pin_iv);
        else {
            app.getPicasso().cancelRequest(pin_iv);
            // Without a thumbnail, the pin image is left empty instead of showing the avatar
            // placeholder.
            pin_iv.setImageDrawable(null);
        }
        pin_iv.setOnClickListener(showPinClick);

        activity_read_btn.setOnClickListener(readClick);
        activity_see_btn.setOnClickListener(showPinClick);

        // isRead comes from the parent model; an unread row gets the highlight colour and shows
        // the read and see buttons, while a read one hides both with GONE so they take no space.
        if (activity.isRead()) {
            setBackgroundColor(transparentColor);
            activity_read_btn.setVisibility(View.GONE);
            activity_see_btn.setVisibility(View.GONE);
        } else {
            setBackgroundColor(unreadColor);
            activity_read_btn.setVisibility(View.VISIBLE);
            activity_see_btn.setVisibility(View.VISIBLE);
        }

        activity_delete_btn.setOnClickListener(deleteClick);

        // An empty or null comment sets null, so text from the previous item does not remain.
        if (!TextUtils.isEmpty(activity.getCommentContent()))
            comment_content_tv.setText(Html.fromHtml(activity.getCommentContent()));
        else
            comment_content_tv.setText(null);
    }
}

/*
 * A list row that shows one like activity: the actor's avatar and text, the liked pin's title,
 * thumbnail and date, and the read and delete buttons. Its child views, colors and ZApplication
 * are injected by annotation, so they are set only after the layout has been inflated into the
 * subclass. bind holds all of the per-row logic. Because a row can be recycled for another
 * activity, each branch resets the state an earlier bind may have left behind.
 */
package pl.jaldaria.ui.activities.likes;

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

@EViewGroup(R.layout.view_likes_activity)
public class LikeActivityView extends LinearLayout {

    @ViewById
    protected TextView text_tv;
    @ViewById
    protected TextView pin_text_tv;
    @ViewById
    protected ImageView ava_iv;
    @ViewById
    protected ImageView pin_iv;
    @ViewById
    protected View activity_see_btn;
    @ViewById
    protected View activity_read_btn;
    @ViewById
    protected View activity_delete_btn;

    @App
    protected ZApplication app;
    @ViewById
    protected TextView date_tv;
    @ColorRes(R.color.activities_unread_bg)
    protected int unreadColor;
    @ColorRes(android.R.color.transparent)
    protected int transparentColor;

    public LikeActivityView(Context context) {
        super(context);
    }

    public LikeActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every listener is passed in by the caller. The same showProfileClick serves both the text
     * and the avatar, and the same showPinClick serves the pin title, the thumbnail and the "see"
     * button.
     */
    public void bind(LikeActivityModel activity, SpannableString spannableText, OnClickListener showProfileClick, OnClickListener showPinClick,
                     OnClickListener readClick, OnClickListener deleteClick) {
        text_tv.setText(spannableText);
        text_tv.setOnClickListener(showProfileClick);
        // load avatar image
        if (!TextUtils.isEmpty(activity.getAvatar())) {
            app.getPicasso().load(activity.getAvatar()).transform(app.getCircleTransform()).fit().centerInside()
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .into(ava_iv);
        } else {
            // With no avatar URL, any Picasso load still pending on this recycled ImageView is
            // cancelled first. Otherwise it could finish later and put an earlier row's avatar
            // over the default icon.
            app.getPicasso().cancelRequest(ava_iv);
            ava_iv.setImageResource(R.drawable.ic_user_avatar);
        }
        ava_iv.setOnClickListener(showProfileClick);
        // liked pin title
        pin_text_tv.setText(Html.fromHtml(activity.getPinTitle()));
        pin_text_tv.setOnClickListener(showPinClick);
        // date
        date_tv.setText(activity.getAdd_date_nice());
        // liked pin image
        if (!TextUtils.isEmpty(activity.getPinThumb())) {
            app.getPicasso().load(activity.getPinThumb()).fit().centerInside()
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .into(pin_iv);
        } else {
            // The same cancellation applies to the pin thumbnail. The image is cleared instead of
            // getting a placeholder.
            app.getPicasso().cancelRequest(pin_iv);
            pin_iv.setImageDrawable(null);
        }
        pin_iv.setOnClickListener(showPinClick);
        // buttons
        activity_read_btn.setOnClickListener(readClick);
        activity_see_btn.setOnClickListener(showPinClick);
        // visible if activity is unread
        if (activity.isRead()) {
            setBackgroundColor(transparentColor);
            activity_read_btn.setVisibility(View.GONE);
            activity_see_btn.setVisibility(View.GONE);
        } else {
            setBackgroundColor(unreadColor);
            activity_read_btn.setVisibility(View.VISIBLE);
            activity_see_btn.setVisibility(View.VISIBLE);
        }
        // user can always delete activity
        activity_delete_btn.setOnClickListener(deleteClick);
    }
}

/*
 * One row of the repin activity list. bind fills the text, avatar, pin title, date and pin
 * thumbnail from the model and attaches the listeners that the adapter supplies. Because rows are
 * recycled, bind sets every field on each call, cancelling pending image loads and resetting
 * images when a URL is empty, so nothing from the previous item remains. The read state chooses
 * the background color and whether the read and see buttons are visible.
 */
package pl.jaldaria.ui.activities.repins;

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
public class RepinActivityView extends LinearLayout {
    @ViewById
    protected ImageView ava_iv;
    @ViewById
    protected TextView date_tv;
    @ViewById
    protected TextView text_tv;
    @ViewById
    protected TextView pin_text_tv;
    @ViewById
    protected ImageView pin_iv;
    @ViewById
    protected View activity_delete_btn;
    @ViewById
    protected View activity_read_btn;
    @ViewById
    protected View activity_see_btn;

    @App
    protected ZApplication app;

    @ColorRes(android.R.color.transparent)
    protected int transparentColor;
    @ColorRes(R.color.activities_unread_bg)
    protected int unreadColor;

    public RepinActivityView(Context context) {
        super(context);
    }

    public RepinActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(RepinActivityModel activity, SpannableString spannableText, View.OnClickListener showProfileClick,
                     View.OnClickListener showPinClick, View.OnClickListener readClick, View.OnClickListener deleteClick) {
        text_tv.setText(spannableText);
        text_tv.setOnClickListener(showProfileClick);

        // Loads the avatar cropped to a circle and falls back to the default avatar while loading
        // or on error.
        if (!TextUtils.isEmpty(activity.getAvatar())) {
            app.getPicasso()
                    .load(activity.getAvatar())
                    .transform(app.getCircleTransform())
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .into(ava_iv);
        } else {
            // Cancelling stops an earlier load for this recycled view from replacing the default
            // avatar later.
            app.getPicasso().cancelRequest(ava_iv);
            ava_iv.setImageResource(R.drawable.ic_user_avatar);
        }
        ava_iv.setOnClickListener(showProfileClick);
        // The pin title is treated as HTML and rendered as styled text.
        pin_text_tv.setText(Html.fromHtml(activity.getPinTitle()));
        pin_text_tv.setOnClickListener(showPinClick);
        date_tv.setText(activity.getAdd_date_nice());
        if (!TextUtils.isEmpty(activity.getPinThumb())) {
            app.getPicasso().load(activity.getPinThumb())
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .into(pin_iv);
        } else {
            // Cancel first so that a pending thumbnail from the previous item cannot fill the
            // cleared image.
            app.getPicasso().cancelRequest(pin_iv);
            pin_iv.setImageDrawable(null);
        }
        pin_iv.setOnClickListener(showPinClick);
        // readClick is null for read items, which removes any listener left on this button by a
        // previous item.
        activity_read_btn.setOnClickListener(readClick);
        // The see button opens the pin, as the pin title and thumbnail do.
        activity_see_btn.setOnClickListener(showPinClick);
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
    }
}

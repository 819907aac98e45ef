/*
 * Shows one follow activity row and is refilled by bind for each item, so it sets or clears each
 * view on every call. The model's flags choose one of three forms for the pin area. A board shows
 * its title and the board icon and routes clicks to showBoardClick; a tagged follow shows the pin
 * title and thumbnail with showPinClick; any other follow hides the pin area. The read state sets
 * the background and the read and see buttons, and field injection and inflation happen in
 * FollowActivityView_.
 */
package pl.jaldaria.ui.activities.follows;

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
public class FollowActivityView extends LinearLayout {

    @App
    protected ZApplication app;

    @ViewById
    protected ImageView ava_iv;

    @ViewById
    protected TextView text_tv;

    @ViewById
    protected TextView date_tv, pin_text_tv;

    @ViewById
    protected View activity_read_btn, activity_delete_btn, activity_see_btn;

    @ViewById
    protected ImageView pin_iv;

    @ColorRes(R.color.activities_unread_bg)
    protected int unreadColor;

    @ColorRes(android.R.color.transparent)
    protected int transparentColor;

    public FollowActivityView(Context context) {
        super(context);
    }

    public FollowActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * showBoardClick is used only when the model is a board; the see button always gets
     * showPinClick, whatever the flags.
     */
    public void bind(FollowActivityModel activity, SpannableString spannableText, OnClickListener showProfileClick, OnClickListener showPinClick, OnClickListener readClick, OnClickListener deleteClick, OnClickListener showBoardClick) {
        text_tv.setText(spannableText);
        text_tv.setOnClickListener(showProfileClick);
        if (!TextUtils.isEmpty(activity.getAvatar()))
            app.getPicasso().load(activity.getAvatar()).transform(app.getCircleTransform()).fit().centerInside().placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).into(ava_iv);
        else {
            // Cancelling stops a pending load for an earlier item from landing in this reused
            // avatar after the default image is set.
            app.getPicasso().cancelRequest(ava_iv);
            ava_iv.setImageResource(R.drawable.ic_user_avatar);
        }
        ava_iv.setOnClickListener(showProfileClick);

        // isBoard is checked before isTagged, so a model with both flags set is shown as a board.
        if (activity.isBoard()) {
            pin_iv.setVisibility(View.VISIBLE);
            pin_text_tv.setVisibility(View.VISIBLE);

            // An empty board title clears the text a reused row held.
            if (!TextUtils.isEmpty(activity.getBoardTitle())) pin_text_tv.setText(Html.fromHtml(activity.getBoardTitle()));
            else pin_text_tv.setText(null);
            pin_text_tv.setOnClickListener(showBoardClick);

            if (!TextUtils.isEmpty(activity.getPinThumb()))
                app.getPicasso().load(activity.getPinThumb()).fit().centerInside().placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).into(pin_iv);
            else
                app.getPicasso().cancelRequest(pin_iv);
            pin_iv.setImageResource(R.drawable.activities_board_ic);
            pin_iv.setOnClickListener(showBoardClick);
        } else if (activity.isTagged()) {
            pin_iv.setVisibility(View.VISIBLE);
            pin_text_tv.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(activity.getPinTitle())) pin_text_tv.setText(Html.fromHtml(activity.getPinTitle()));
            else pin_text_tv.setText(null);
            pin_text_tv.setOnClickListener(showPinClick);

            if (!TextUtils.isEmpty(activity.getPinThumb()))
                app.getPicasso().load(activity.getPinThumb()).fit().centerInside().placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).into(pin_iv);
            else {
                // Cancelling the request and clearing the drawable keeps a previous item's
                // thumbnail off a tagged row that has none.
                app.getPicasso().cancelRequest(pin_iv);
                pin_iv.setImageDrawable(null);
            }
            pin_iv.setOnClickListener(showPinClick);
        } else {
            // GONE hides the pin image and title without leaving space, and the listeners are
            // cleared so a reused row keeps no clicks from an earlier item.
            pin_iv.setVisibility(View.GONE);
            pin_text_tv.setVisibility(View.GONE);

            pin_iv.setOnClickListener(null);
            pin_text_tv.setOnClickListener(null);
        }

        date_tv.setText(activity.getAdd_date_nice());
        // only a tagged follow's pin_iv shows the pin; a board keeps its icon and click, a plain follow none
        if (activity.isTagged() && !activity.isBoard()) {
            if (!TextUtils.isEmpty(activity.getPinThumb()))
                app.getPicasso().load(activity.getPinThumb()).fit().centerInside().placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).into(pin_iv);
            pin_iv.setOnClickListener(showPinClick);
        }

        activity_read_btn.setOnClickListener(readClick);
        activity_see_btn.setOnClickListener(showPinClick);

        // An unread row gets the highlight colour and shows the read and see buttons; a read row
        // is transparent and hides both.
        if (activity.isRead()) {
            setBackgroundColor(transparentColor);
            activity_read_btn.setVisibility(View.GONE);
            activity_see_btn.setVisibility(View.GONE);
        } else {
            setBackgroundColor(unreadColor);
            activity_read_btn.setVisibility(View.VISIBLE);
            activity_see_btn.setVisibility(View.VISIBLE);
        }

        // The delete button is wired in every case, read or unread.
        activity_delete_btn.setOnClickListener(deleteClick);
    }

}

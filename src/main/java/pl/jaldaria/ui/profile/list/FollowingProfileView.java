/*
 * Draws one user row for two uses: bind shows a profile with a follow button, and bindForInvite
 * shows a contact with an invite button. Both load the avatar through the shared request settings
 * in loadAvatar. Both style the button through setButton, which maps a done flag to the grey
 * background and done text, and not done to the pink background and action text. Only bind sets a
 * click listener on the row itself.
 */
package pl.jaldaria.ui.profile.list;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.RequestCreator;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;

/**
 * One user row: avatar, name and a follow (or invite) button. Rows are recycled, so each bind
 * sets every view's state and listener.
 */
@EViewGroup(R.layout.view_following_profile)
public class FollowingProfileView extends LinearLayout {
    @App
    protected ZApplication app;
    @ViewById(R.id.profile_avatar_iv)
    protected ImageView profile_avatar_iv;
    @ViewById(R.id.profile_login_tv)
    protected TextView profile_login_tv;
    @ViewById(R.id.profile_action_btn)
    protected Button profile_action_btn;

    public FollowingProfileView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FollowingProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The whole row opens the profile; the button is hidden on the user's own row.
     */
    public void bind(FollowingProfileModel profile, OnClickListener showProfileClick, OnClickListener followClick) {
        // Picasso shows the placeholder for a null path; an empty one would throw.
        loadAvatar(app.getPicasso().load(TextUtils.isEmpty(profile.avatar) ? null : profile.avatar));
        profile_login_tv.setText(profile.login);
        setOnClickListener(showProfileClick);
        // The own-row check compares logins, not ids, so any row whose login equals the signed-in
        // user's has no button.
        if (app.getUser().equalsLogin(profile.login)) {
            profile_action_btn.setVisibility(GONE);
        } else {
            setButton(profile.followed, R.string.following_btn, R.string.follow, followClick);
        }
    }

    public void bindForInvite(String name, Uri avatarUri, boolean invited, OnClickListener inviteClick) {
        loadAvatar(app.getPicasso().load(avatarUri));
        profile_login_tv.setText(name);
        // Once invited, the button gets a null listener, so tapping it runs nothing; the invite
        // action can fire only while invited is false.
        setButton(invited, R.string.invited_btn, R.string.invite_btn, invited ? null : inviteClick);
    }

    /**
     * Fits the image inside the view, then crops it to a circle; the default avatar stands in
     * while loading and when loading fails.
     */
    private void loadAvatar(RequestCreator request) {
        request.fit()
                .centerInside()
                .placeholder(R.drawable.ic_user_avatar)
                .error(R.drawable.ic_user_avatar)
                .transform(app.getCircleTransform())
                .into(profile_avatar_iv);
    }

    private void setButton(boolean done, int doneText, int actionText, OnClickListener click) {
        // A recycled row may still have the button GONE from an own-user bind, so every call makes
        // it visible again.
        profile_action_btn.setVisibility(VISIBLE);
        profile_action_btn.setBackgroundResource(done ? R.drawable.selectable_grey_btn : R.drawable.selectable_pink_btn);
        profile_action_btn.setText(done ? doneText : actionText);
        profile_action_btn.setOnClickListener(click);
    }
}

/*
 * Fills a profile header from a ProfileModel and keeps its follow button in step with later follow
 * changes. bind sets every view for the given login and wires the three list counters to one
 * listener. It then either hides the follow button on the user's own profile or attaches the
 * caller's listener and styles the button through setFollowProfileBtn. Both of these methods run
 * on the main thread whatever thread calls them. loadAvatar, setBio and setLocation are public, so
 * a caller can refresh those parts alone.
 */
package pl.jaldaria.ui.profile.watch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;

/**
 * Header above a profile's pin grid: avatar, login, bio, location, counters and the follow button,
 * which is hidden on the user's own profile. The boards, followed boards and liked counters open
 * those lists. bind and setFollowProfileBtn are called from background threads.
 */
@EViewGroup(R.layout.view_profile_header)
public class ProfileHeaderView extends LinearLayout {
    @App
    protected ZApplication app;
    @ViewById(R.id.profile_avatar_iv)
    protected ImageView profile_avatar_iv;
    @ViewById(R.id.profile_login_tv)
    protected TextView profile_login_tv;
    @ViewById(R.id.profile_official_tv)
    protected View profile_official_tv;
    @ViewById(R.id.profile_bio_tv)
    protected TextView profile_bio_tv;
    @ViewById(R.id.profile_location_tv)
    protected TextView profile_location_tv;
    @ViewById(R.id.profile_pins_tv)
    protected TextView profile_pins_tv;
    @ViewById(R.id.profile_boards_tv)
    protected TextView profile_boards_tv;
    @ViewById(R.id.profile_following_boards_tv)
    protected TextView profile_following_boards_tv;
    @ViewById(R.id.profile_liked_tv)
    protected TextView profile_liked_tv;
    @ViewById(R.id.profile_followers_tv)
    protected TextView profile_followers_tv;
    @ViewById(R.id.profile_following_tv)
    protected TextView profile_following_tv;
    @ViewById(R.id.profile_follow_btn)
    protected Button profile_follow_btn;

    public ProfileHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @UiThread
    public void bind(final String login, ProfileModel profile, OnClickListener followClick) {
        // The login argument, not the model, supplies the shown name, the own-profile checks and
        // the list links.
        loadAvatar(profile.avatar);
        profile_login_tv.setText(login);
        profile_official_tv.setVisibility(profile.official ? VISIBLE : GONE);
        setBio(login, profile.bio);
        setLocation(profile.location);
        // Each counter's text comes from a format string resource, with the count as its argument.
        profile_pins_tv.setText(getResources().getString(R.string.profile_pins_count, profile.pins_count));
        profile_boards_tv.setText(getResources().getString(R.string.profile_boards_count, profile.boards_count));
        profile_following_boards_tv.setText(getResources().getString(R.string.profile_following_boards_count, profile.following_boards_count));
        profile_liked_tv.setText(getResources().getString(R.string.profile_liked_count, profile.liked_count));
        profile_followers_tv.setText(getResources().getString(R.string.profile_followers_count, profile.followers_count));
        profile_following_tv.setText(getResources().getString(R.string.profile_following_count, profile.following_count));
        // One listener serves all three counters. It passes the tapped view's id as counterId, and
        // WatchProfileListActivity chooses boards, followed boards or liked pins by comparing
        // against these same view ids, so the ids must match in both places.
        OnClickListener listClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchProfileListActivity_.intent(getContext()).login(login).counterId(v.getId()).start();
            }
        };
        profile_boards_tv.setOnClickListener(listClick);
        profile_following_boards_tv.setOnClickListener(listClick);
        profile_liked_tv.setOnClickListener(listClick);
        if (app.getUser().equalsLogin(login)) {
            profile_follow_btn.setVisibility(GONE);
        } else {
            profile_follow_btn.setOnClickListener(followClick);
            setFollowProfileBtn(profile.followed);
        }
    }

    @UiThread
    public void setFollowProfileBtn(boolean followed) {
        // Shown on every call, so a caller updating the state after a follow tap also gets a
        // visible button; bind does not call this on the user's own profile.
        profile_follow_btn.setVisibility(VISIBLE);
        profile_follow_btn.setBackgroundResource(followed ? R.drawable.selectable_grey_btn : R.drawable.selectable_pink_btn);
        profile_follow_btn.setText(followed ? R.string.following_btn : R.string.follow);
    }

    /**
     * Takes a server URL or, after an avatar upload, a local file URI.
     */
    public void loadAvatar(String avatar) {
        // Uses the same empty-to-null mapping and request settings as the list rows, so avatars
        // look alike in both places.
        app.getPicasso()
                .load(TextUtils.isEmpty(avatar) ? null : avatar)
                .fit()
                .centerInside()
                .placeholder(R.drawable.ic_user_avatar)
                .error(R.drawable.ic_user_avatar)
                .transform(app.getCircleTransform())
                .into(profile_avatar_iv);
    }

    /**
     * An empty bio is hidden on others' profiles; on one's own it shows a hint to add one.
     */
    public void setBio(String login, String bio) {
        if (!TextUtils.isEmpty(bio)) {
            profile_bio_tv.setText(bio);
        } else if (app.getUser().equalsLogin(login)) {
            profile_bio_tv.setText(R.string.profile_empty_bio);
        } else {
            profile_bio_tv.setVisibility(GONE);
            return;
        }
        // Both shown branches end here, so a view hidden by an earlier call for another profile
        // appears again; the hidden branch returns before this line.
        profile_bio_tv.setVisibility(VISIBLE);
    }

    public void setLocation(String location) {
        profile_location_tv.setText(location);
        // A null or empty location hides the view; any other value shows it.
        profile_location_tv.setVisibility(TextUtils.isEmpty(location) ? GONE : VISIBLE);
    }
}

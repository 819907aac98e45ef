/*
 * Header of the pin screen, filled part by part as data arrives. bindPinListModel draws the pin
 * from the list model already at hand, bindWatchPinModel redraws it from the detail model, and the
 * setters for author, board, likers and repinners follow as their loads finish. Each setter both
 * fills its views and wires their clicks to the profile, board, browser or full liker and repinner
 * screens. pinLiked mirrors the like button's label, so the owner can read the state back through
 * isPinLiked.
 */
package pl.jaldaria.ui.pin.watch;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wefika.flowlayout.FlowLayout;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.board.WatchBoardActivity_;
import pl.jaldaria.ui.browser.BrowserActivity_;
import pl.jaldaria.ui.pin.comments.CommentsPreviewView;
import pl.jaldaria.ui.pin.list.PinListModel;
import pl.jaldaria.ui.pin.view.PinView;
import pl.jaldaria.ui.profile.PinFollowingProfilesActivity_;
import pl.jaldaria.ui.profile.avatar.ProfileAvatarAdapter;
import pl.jaldaria.ui.profile.avatar.ProfileAvatarModel;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

/**
 * Grid header of the pin screen: the pin, its title, author, board, like and source buttons,
 * likers, repinners, tags and the comment preview. Setters marked @UiThread are called from
 * background loads.
 */
@EViewGroup(R.layout.view_watch_pin_header)
public class WatchPinHeaderView extends LinearLayout {
    @App
    protected ZApplication app;
    /**
     * Likers and repinners get separate adapters, so neither row overwrites the other's data.
     */
    @Bean
    protected ProfileAvatarAdapter likersAdapter;
    @Bean
    protected ProfileAvatarAdapter repinersAdapter;

    @ViewById(R.id.pin_view)
    public PinView pinView;
    @ViewById(R.id.like_pin_btn)
    public Button likePinBtn;
    @ViewById
    public FlowLayout tags_list;

    @ViewById
    protected TextView pin_title_tv;
    @ViewById
    protected View author_bar;
    @ViewById
    protected ImageView author_avatar_iv;
    @ViewById
    protected TextView author_login_tv;
    @ViewById
    protected TextView author_date_tv;
    @ViewById
    protected View author_official_tv;
    @ViewById
    protected TextView pin_board_tv;
    @ViewById
    protected View pin_source_btn;
    @ViewById
    protected TextView likers_tv;
    @ViewById
    protected LinearLayout likers_ll;
    @ViewById
    protected TextView repiners_tv;
    @ViewById
    protected LinearLayout repiners_ll;
    @ViewById
    protected CommentsPreviewView comments_view;

    /**
     * Written only by showLiked, which keeps it in step with the like button's label.
     */
    private boolean pinLiked = false;

    public WatchPinHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WatchPinHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bindPinListModel(PinListModel pin) {
        pinView.bindPinListForWatch(pin);
        setPinTitle(pin.title);
        showLiked(pin.liked);
    }

    @UiThread
    public void bindWatchPinModel(WatchPinModel pin) {
        // Draws the full-size image with the ratio computed in WatchPinModel.
        pinView.bind(pin.is_movie, pin.has_price, pin.price, pin.price_diff, pin.image_link, pin.ratio, pin.show_pixel);
        setPinTitle(pin.title);
        showLiked(pin.liked);
        setPinSourceAction(pin.source_link);
    }

    public void setPinTitle(String title) {
        // The title is parsed as HTML, so entities and markup in it show as text and styling.
        pin_title_tv.setText(Html.fromHtml(title));
    }

    public boolean isPinLiked() {
        return pinLiked;
    }

    @UiThread
    public void setPinLiked(boolean liked) {
        showLiked(liked);
    }

    private void showLiked(boolean liked) {
        // The flag is stored before the label changes, so isPinLiked matches what the button
        // shows.
        pinLiked = liked;
        likePinBtn.setText(liked ? R.string.liked_btn : R.string.like_btn);
    }

    @UiThread
    public void setUserbar(final String login, String avatarUrl, String addedDate, boolean official) {
        author_login_tv.setText(login);
        author_date_tv.setText(addedDate);
        author_official_tv.setVisibility(official ? VISIBLE : GONE);
        // With no avatar URL nothing is loaded, and the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Picasso shows the default avatar while loading and on failure, and scales the image
            // to fit the view before the app's transform is applied.
            app.getPicasso()
                    .load(avatarUrl)
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .fit()
                    .centerInside()
                    .transform(app.getCircleTransform())
                    .into(author_avatar_iv);
        }
        // The listener sits on the whole bar, so avatar, login and date all open the author's
        // profile.
        author_bar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchProfileActivity_.intent(getContext()).login(login).start();
            }
        });
    }

    /**
     * The source button is shown only for a pin with a source link, which opens in the browser
     * screen.
     */
    @UiThread
    public void setPinSourceAction(final String sourceLink) {
        if (TextUtils.isEmpty(sourceLink)) {
            pin_source_btn.setVisibility(GONE);
        } else {
            pin_source_btn.setVisibility(VISIBLE);
            pin_source_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserActivity_.intent(getContext()).mUrl(sourceLink).start();
                }
            });
        }
    }

    /**
     * Opened from that board, the label doesn't lead back to it.
     */
    @UiThread
    public void setBoard(boolean isFromBoard, String boardTitle, final String boardLink) {
        pin_board_tv.setText(getContext().getString(R.string.pin_board_format, Html.fromHtml(boardTitle)));
        // Passing null also removes a listener set by an earlier call.
        pin_board_tv.setOnClickListener(isFromBoard ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchBoardActivity_.intent(getContext()).fullBoardUrl(boardLink).start();
            }
        });
    }

    @UiThread
    public void setLikers(int count, List<ProfileAvatarModel> likers, String pinDetailsLink) {
        showProfiles(likers_tv, likers_ll, likersAdapter, R.string.pin_likers_format, count, likers, pinDetailsLink, false);
    }

    @UiThread
    public void setRepiners(int count, List<ProfileAvatarModel> repiners, String pinDetailsLink) {
        showProfiles(repiners_tv, repiners_ll, repinersAdapter, R.string.pin_repiners_format, count, repiners, pinDetailsLink, true);
    }

    /**
     * A row of avatars that open profiles, under a count label that opens the full list. Hidden
     * when nobody is there.
     */
    private void showProfiles(TextView countTv, LinearLayout avatarsLl, ProfileAvatarAdapter adapter, int format, int count,
                              List<ProfileAvatarModel> profiles, final String pinDetailsLink, final boolean repiners) {
        // The count, not the list size, decides visibility: a count of 3 with an empty list still
        // shows the label, with no avatars.
        int visibility = count > 0 ? VISIBLE : GONE;
        countTv.setVisibility(visibility);
        avatarsLl.setVisibility(visibility);
        countTv.setText(getContext().getString(format, count));
        countTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repiners flag tells the target screen which of the two lists to open; likers
                // pass false and repinners true.
                PinFollowingProfilesActivity_.intent(getContext()).pinDetailUrl(pinDetailsLink).showRepiners(repiners).start();
            }
        });
        adapter.replace(profiles);
        // Cleared first, so a repeated call does not append a second set of avatars.
        avatarsLl.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            avatarsLl.addView(adapter.getView(i, null, avatarsLl));
        }
    }

    public CommentsPreviewView getCommentsView() {
        return comments_view;
    }
}

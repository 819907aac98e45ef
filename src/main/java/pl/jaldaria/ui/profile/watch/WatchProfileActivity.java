/*
 * Shows a user's profile header above a paged grid of that user's pins, for the login passed as an
 * extra. start builds the header and calls loadProfileDetails, which fetches the profile in the
 * background, binds the header and then starts the first pin page. loadPins runs on the same
 * serial background queue, and fillPinList hands each page to the grid on the UI thread. page and
 * executed are shared by startPinLoader, loadPins and fillPinList to number requests and to allow
 * only one at a time. Results from the pin and edit screens and a local avatar broadcast update
 * profileModel and the header in place.
 */
package pl.jaldaria.ui.profile.watch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.pin.list.PinListResponse;
import pl.jaldaria.api.response.profile.FollowProfileResponse;
import pl.jaldaria.api.response.profile.ProfileResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.ui.pin.actions.PinAction;
import pl.jaldaria.ui.pin.list.PinListModel;
import pl.jaldaria.ui.pin.list.PinsGridView;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinExtra;
import pl.jaldaria.ui.profile.actions.ProfileAction;
import pl.jaldaria.ui.profile.edit.EditProfileActivity_;

import retrofit.RetrofitError;

@SuppressLint("Registered")
@EActivity(R.layout.fragment_pins_grid)
public class WatchProfileActivity extends BackAnalyticsAdsActivity implements PinsGridView.PinActionListener, View.OnClickListener {

    @App
    protected ZApplication app;

    @Extra
    protected String login;

    @ViewById(R.id.pins_grid_view)
    protected PinsGridView pinsGridView;

    /**
     * Saved in instance state, but start still fetches the profile again each time the views are
     * set up.
     */
    @InstanceState
    protected ProfileModel profileModel;

    private ProfileHeaderView headerView;
    /**
     * True from the moment a page request is started until fillPinList or a failed loadPins clears
     * it.
     */
    private boolean executed = false;
    /**
     * Number of the last page requested. It is 0 before any request and becomes 1 for the first
     * one.
     */
    private int page = 0;

    @AfterViews
    protected void start() {
        // A null or empty login cannot be loaded, so the screen is closed through onBackPressed.
        if (!TextUtils.isEmpty(login)) {
            headerView = ProfileHeaderView_.build(this);
            pinsGridView.init(true, headerView, this);
            loadProfileDetails();
        } else {
            onBackPressed();
        }

    }

    /**
     * Shares the serial queue with loadPins, so a pin request never runs alongside a profile
     * request.
     */
    @Background(serial = "PROFILE_PIN_DOWNLOAD")
    protected void loadProfileDetails() {
        try {
            ProfileResponse profileResponse = app.getServer().getProfileShortInfo(login);
            profileModel = ProfileModel.getProfile(profileResponse);
            headerView.bind(login, profileModel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followProfile();
                }
            });
            startPinLoader();
        } catch (RetrofitError error) {
            error.printStackTrace();
            // The null message and this listener make the retry button call onClick, which starts
            // over from the profile.
            pinsGridView.showErrorWithButton(null, this);
        }
    }

    @Background
    protected void followProfile() {
        // Nothing is sent unless both checks pass, and the login check runs only when the online
        // check passes.
        if (app.isOnlineWithToast() && app.isLoggedWithToast()) {
            try {
                FollowProfileResponse response = app.getServer().followProfile(profileModel.id);
                // The followed state is taken from the server's reply rather than flipped locally,
                // so the button shows what the server reports.
                profileModel.followed = response.isFollowing();
                headerView.setFollowProfileBtn(profileModel.followed);
            } catch (RetrofitError error) {
                Logger.e(error, "follow profile error");
            }
        }
    }

    /**
     * executed blocks overlapping page requests and is cleared in fillPinList or when a page fails. page 0 means
     * nothing has loaded yet, so being offline then shows the full error view rather than a toast.
     */
    private void startPinLoader() {
        if (!executed) {
            if (app.isOnline()) {
                if (page == 0) {
                    pinsGridView.showProgressBar();
                }
                // Incremented before the request so that loadPins asks for the new number, for
                // example page 1 on the first call.
                page++;
                executed = true;
                loadPins();
            } else {
                if (page == 0) {
                    pinsGridView.showErrorWithButton(getString(R.string.alert_connection_problems), this);
                } else {
                    app.getToaster().showConnectionError();
                }
            }
        }
    }

    @Background(serial = "PROFILE_PIN_DOWNLOAD")
    protected void loadPins() {
        try {
            PinListResponse pinListResponse = app.getServer().getUserPins(login, page);
            // Conversion also gets the size from the dimension manager to build each grid item.
            ArrayList<PinListModel> pins = PinListModel.getFromJsonList(pinListResponse.pins_data, app.getDimensionManager().getSize());
            fillPinList(pins);
        } catch (RetrofitError error) {
            error.printStackTrace();
            // the failed page is asked for again by the next request
            page--;
            executed = false;
            // The grid shows the error with a retry button even when earlier pages are already
            // shown.
            pinsGridView.showErrorWithButton(null, this);
        }
    }

    /**
     * page == 1 tells the first page apart from later ones. A first page with pins calls
     * finishFirstPage and an empty first page shows the empty error. An empty later page, such as
     * page 3 with no pins, calls finishListLoading to end paging.
     */
    @UiThread
    void fillPinList(ArrayList<PinListModel> pinListModels) {
        // A null list leaves the grid unchanged, but executed is still cleared below so the next
        // page can be requested.
        if (pinListModels != null) {
            if (pinListModels.size() > 0) {
                if (page == 1) {
                    pinsGridView.finishFirstPage(pinListModels);
                } else {
                    pinsGridView.addPins(pinListModels);
                }
            } else {
                if (page == 1) {
                    pinsGridView.showCommonEmptyError();
                } else {
                    pinsGridView.finishListLoading();
                }
            }
            if (pinsGridView.isPbVisible()) {
                pinsGridView.hideProgressBar();
            }
        }
        executed = false;
    }

    @Override
    public void pinClicked(PinListModel pin) {
        // PinAction.REQUEST is the request code that pinChanged listens for.
        WatchPinActivity_.intent(this).isFromBoard(false).watchPinExtra(new WatchPinExtra(pin, null)).startForResult(PinAction.REQUEST);
    }

    @Override
    public void pinOutOfListLiked(boolean pinLiked) {

    }

    /**
     * Called by the grid for more pins. startPinLoader ignores the call while a request is still
     * running.
     */
    @Override
    public void loadNextPage() {
        startPinLoader();
    }

    @Override
    public void pinDeleted(long id) {

    }

    /**
     * Only RESULT_OK results are forwarded to the grid; a cancelled pin screen changes nothing.
     */
    @OnActivityResult(PinAction.REQUEST)
    void pinChanged(int code, Intent data) {
        if (code == RESULT_OK) {
            pinsGridView.handleOnActivityResult(data);
        }
    }

    @Override
    protected String getScreenName() {
        return "Podgląd profilu|" + login;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu appears only when the signed-in user's login matches the profile being
        // viewed.
        if (app.getUser().equalsLogin(login)) {
            getMenuInflater().inflate(R.menu.edit, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(R.id.edit)
    protected void editOption() {
        // Editing waits until the profile has loaded.
        if (profileModel != null) {
            EditProfileActivity_.intent(this).startForResult(ProfileAction.REQUEST);
        }
    }

    /**
     * Avatar changes arrive as a local broadcast. The header is updated even when profileModel has
     * not loaded yet.
     */
    @Receiver(actions = ProfileAction.Const.CHANGE_AVATAR_ACTION, local = true)
    protected void changeAvatarReceived(Intent intent) {
        ProfileAction action = ProfileAction.findAction(intent);
        if (action != null) {
            String avatarPath = action.getProfileAvatar();
            if (profileModel != null) {
                profileModel.avatar = avatarPath;
            }
            headerView.loadAvatar(avatarPath);
        }
    }

    @OnActivityResult(ProfileAction.REQUEST)
    protected void profileEdited(int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            ProfileAction action = ProfileAction.findAction(intent);
            if (action != null) {
                // Only the EDIT action updates bio and location; any other action in the result is
                // ignored.
                if (action == ProfileAction.EDIT) {
                    String newBio = action.getProfileBio();
                    String newLocation = action.getProfileLocation();
                    if (profileModel != null) {
                        profileModel.bio = newBio;
                        profileModel.location = newLocation;
                    }
                    headerView.setBio(login, newBio);
                    headerView.setLocation(newLocation);
                }
            }
        }
    }

    /**
     * Retry handler for both profile and pin errors. After a failed first page, page is back at 0
     * and executed is false. The reload therefore shows the progress bar and requests page 1
     * again.
     */
    @Override
    public void onClick(View view) {
        loadProfileDetails();
    }
}

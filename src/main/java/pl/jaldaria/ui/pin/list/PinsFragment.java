/*
 * Shows a paged grid of pins whose server source is picked by the pinSource argument, with the
 * static factories setting the source and the extra argument that source reads. After the views
 * are bound, afterViews checks the arguments and starts the first load. startLoader guards against
 * overlapping requests with the grid's executed flag and advances the page counter. loadPinList
 * then calls the matching server method on a serial background queue, and fillPinList shows the
 * outcome on the UI thread, clears the flag and steps the counter back on failure. Tapping a pin
 * opens the pin screen for a result, and a returned change is handed to the grid.
 */
package pl.jaldaria.ui.pin.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.pin.list.PinListResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.category.list.Category;
import pl.jaldaria.ui.pin.actions.PinAction;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinExtra;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_pins_grid)
public class PinsFragment extends Fragment implements
        PinsGridView.PinActionListener,
        View.OnClickListener {

    @App
    ZApplication app;

    /**
     * Only passed on to the pin screen in pinClicked; every factory here sets it to false.
     */
    @FragmentArg
    boolean isFromBoard = false;

    @ViewById(R.id.pins_grid_view)
    PinsGridView pinsGridView;

    /**
     * Chooses the server call in loadPinList; POPULAR unless a factory or caller sets another
     * source.
     */
    @FragmentArg
    PinSource pinSource = PinSource.POPULAR;

    /**
     * Read only by PROFILE_ALL and PROFILE_LIKED, which afterViews refuses to load when it is
     * empty.
     */
    @FragmentArg
    String profileLogin;

    /**
     * Read by SEARCH_BY_TITLE, SEARCH_WITH_TAG and TAG; an empty value skips the request and shows
     * the empty warning.
     */
    @FragmentArg
    String tagOrSearchQuery;

    /**
     * Read only by CATEGORY; when null no request is made, the response stays null and the load
     * counts as failed.
     */
    @FragmentArg
    Category.Argument categoryArgument;

    /**
     * Number of the last page asked for, 0 meaning none yet. startLoader raises it before the
     * request, so the first request asks for page 1, and fillPinList lowers it on failure.
     * Example: pages 1 and 2 loaded, page 3 fails, page drops back to 2 and the next attempt asks
     * for 3 again.
     */
    private int page = 0;

    public PinsFragment() {
    }

    public static PinsFragment showPopularPins() {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.POPULAR)
                    .isFromBoard(false)
                .build();
    }

    public static PinsFragment showNewestPins() {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.NEWEST)
                    .isFromBoard(false)
                .build();
    }

    public static PinsFragment showVideoPins() {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.VIDEO)
                    .isFromBoard(false)
                .build();
    }

    public static PinsFragment showLoggedUserObservedPins() {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.LOGGED_USER_OBSERVED)
                    .isFromBoard(false)
                .build();
    }

    public static PinsFragment showLoggedUserPins() {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.LOGGED_USER_PINS)
                    .isFromBoard(false)
                .build();
    }

    public static PinsFragment showLoggedUserLikedPins() {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.LOGGED_USER_LIKED)
                    .isFromBoard(false)
                .build();
    }

    /**
     * Both profile factories need a non-empty login, or afterViews shows the common error instead
     * of loading.
     */
    public static PinsFragment showLikedPinsOf(String profileLogin) {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.PROFILE_LIKED)
                    .profileLogin(profileLogin)
                    .isFromBoard(false)
                .build();
    }

    public static PinsFragment showPinsOf(String profileLogin) {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.PROFILE_ALL)
                    .profileLogin(profileLogin)
                    .isFromBoard(false)
                .build();
    }

    public static PinsFragment showPinsFromCategory(Category.Argument categoryArgument) {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.CATEGORY)
                    .categoryArgument(categoryArgument)
                    .isFromBoard(false)
                .build();
    }

    /**
     * The title query may be sent even if short; showEmptyWarning only uses its length to pick the
     * message when nothing comes back.
     */
    public static PinsFragment showSearchedByTitlePins(String titleQuery) {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.SEARCH_BY_TITLE)
                    .tagOrSearchQuery(titleQuery)
                    .isFromBoard(false)
                .build();
    }

    public static PinsFragment showSearchedPinsWithTag(String tag) {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.SEARCH_WITH_TAG)
                    .tagOrSearchQuery(tag)
                    .isFromBoard(false)
                .build();
    }

    public static PinsFragment showPinsWithTag(String tag) {
        return PinsFragment_
                .builder()
                    .pinSource(PinSource.TAG)
                    .tagOrSearchQuery(tag)
                    .isFromBoard(false)
                .build();
    }

    @AfterViews
    void afterViews() {
        // Profile sources need a non-empty login. A profile source without one, or a null source,
        // shows the common error and never loads.
        if (pinSource != null && ((pinSource != PinSource.PROFILE_ALL && pinSource != PinSource.PROFILE_LIKED) || !TextUtils.isEmpty(profileLogin))) {
            // Footer on and no header; this fragment is the listener, so grid taps and scroll
            // paging come back here.
            pinsGridView.init(true, null, this);
            startLoader();
        } else {
            pinsGridView.showCommonError();
        }
    }

    /**
     * Does nothing while the executed flag is set, so repeated scroll or retry events cannot start
     * a second request for the same page. When offline the page counter is left unchanged, so a
     * later attempt asks for the same page.
     */
    private void startLoader() {
        if (!pinsGridView.isExecuted()) {
            if (app.isOnline()) {
                // The full progress bar is only for the first page; fillPinList hides it once
                // results arrive.
                if (page == 0) pinsGridView.showProgressBar();
                ++page;
                // Set before the background call and cleared at the end of fillPinList.
                pinsGridView.setExecuted(true);
                loadPinList();
            } else {
                if (page == 0) {
                    pinsGridView.showErrorWithButton(getString(R.string.alert_connection_problems), this);
                } else {
                    app.getToaster().showConnectionError();
                }
            }
        }
    }

    /**
     * The serial key runs these loads one at a time in call order; the detach annotation skips the
     * body once the fragment is no longer attached.
     */
    @Background(serial = "PIN_DOWNLOAD")
    @IgnoredWhenDetached
    protected void loadPinList() {
        // Stays null if a RetrofitError is caught or CATEGORY has no argument, and a null response
        // is passed on as a failure.
        PinListResponse response = null;
        try {
            switch (pinSource) {
                case POPULAR:
                    response = app.getServer().getPopularPins(page);
                    break;

                case NEWEST:
                    response = app.getServer().getNewestPins(page);
                    break;

                case VIDEO:
                    response = app.getServer().getVideoPins(page);
                    break;

                case LOGGED_USER_LIKED:
                    // Both logged-user sources use the current user's login instead of
                    // profileLogin.
                    response = app.getServer().getUsersLikedPins(app.getUser().getLogin(), page);
                    break;

                case LOGGED_USER_PINS:
                    response = app.getServer().getUserPins(app.getUser().getLogin(), page);
                    break;

                case PROFILE_LIKED:
                    response = app.getServer().getUsersLikedPins(profileLogin, page);
                    break;

                case PROFILE_ALL:
                    response = app.getServer().getUserPins(profileLogin, page);
                    break;

                case LOGGED_USER_OBSERVED:
                    response = app.getServer().getUsersObservedPins(page);
                    break;

                case CATEGORY:
                    if (categoryArgument != null) {
                        if (categoryArgument.isPopular()) {
                            response = app.getServer().getPopularPinsFromCategory(categoryArgument.getLink(), page);
                        } else {
                            response = app.getServer().getNewestPinsFromCategory(categoryArgument.getLink(), page);
                        }
                    }
                    break;

                case SEARCH_BY_TITLE:
                    if (!TextUtils.isEmpty(tagOrSearchQuery)) {
                        // The query goes both as typed and as Base64 of its bytes in the platform
                        // default charset, with the DEFAULT flags.
                        response = app.getServer().searchPinsByTitle(tagOrSearchQuery, Base64.encodeToString(tagOrSearchQuery.getBytes(), Base64.DEFAULT), page);
                    } else {
                        // Returns without reaching fillPinList, so the page counter and executed
                        // flag are not touched here.
                        showEmptyWarning();
                        return;
                    }
                    break;
                case TAG:
                // TAG and SEARCH_WITH_TAG make the same request; they differ only in which empty
                // message showEmptyWarning picks.
                case SEARCH_WITH_TAG:
                    if (!TextUtils.isEmpty(tagOrSearchQuery)) {
                        response = app.getServer().getPinsWithTag(tagOrSearchQuery, Base64.encodeToString(tagOrSearchQuery.getBytes(), Base64.DEFAULT), page);
                    } else {
                        showEmptyWarning();
                        return;
                    }
                    break;
            }
        } catch (RetrofitError e) {
            Logger.e(e, "loading pins error");
        }

        // Only a response that is present and reports success is parsed, with the size from the
        // dimension manager applied to each model.
        if (response != null && response.isSuccess()) {
            ArrayList<PinListModel> pinList = PinListModel.getFromJsonList(response.pins_data, app.getDimensionManager().getSize());
            fillPinList(pinList);
        } else {
            fillPinList(null);
        }
    }

    /**
     * A null list means the request failed. The page counter steps back, the first page shows the
     * error with its retry button and a later one a toast, and the executed flag is cleared so
     * loadNextPage can try again.
     */
    @IgnoredWhenDetached
    @UiThread
    void fillPinList(ArrayList<PinListModel> pinList) {
        if (pinList != null) {
            if (pinList.size() > 0) {
                // Page 1 replaces the loading state through finishFirstPage; later pages are
                // appended.
                if (page == 1) {
                    pinsGridView.finishFirstPage(pinList);
                } else {
                    pinsGridView.addPins(pinList);
                }
            } else if (page == 1) {
                showEmptyWarning();
            } else {
                pinsGridView.finishListLoading();
            }
            if (pinsGridView.isPbVisible()) pinsGridView.hideProgressBar();
        } else if (--page == 0) {
            // The failed page is asked for again by the retry button or the next scroll.
            pinsGridView.showCommonErrorWithButton(this);
        } else {
            app.getToaster().showCommonError();
        }
        pinsGridView.setExecuted(false);
    }

    @IgnoredWhenDetached
    @UiThread
    void showEmptyWarning() {
        // Only for the two search sources: a query under 3 characters, such as "ab", gets the
        // empty_query text, while any other case, including a TAG source with "ab", gets the
        // common empty message.
        if ((pinSource == PinSource.SEARCH_BY_TITLE || pinSource == PinSource.SEARCH_WITH_TAG)
                && tagOrSearchQuery != null && tagOrSearchQuery.length() < 3) {
            pinsGridView.showErrorText(getString(R.string.empty_query));
        } else {
            pinsGridView.showCommonEmptyError();
        }
    }

    /**
     * Only the retry buttons set in startLoader and fillPinList register this fragment as a click
     * listener.
     */
    @Override
    public void onClick(View view) {
        startLoader();
    }

    @Override
    public void loadNextPage() {
        startLoader();
    }

    @Override
    public void pinClicked(PinListModel pinListModel) {
        // The request code must match the one in @OnActivityResult below, or edits made on the pin
        // screen are never applied to the grid.
        WatchPinActivity_
                .intent(this)
                    .isFromBoard(isFromBoard)
                    .watchPinExtra(new WatchPinExtra(pinListModel, null))
                .startForResult(PinAction.REQUEST);
    }

    /**
     * Any result other than RESULT_OK, such as the user backing out, leaves the grid unchanged.
     */
    @OnActivityResult(PinAction.REQUEST)
    void pinChanged(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            pinsGridView.handleOnActivityResult(data);
        }
    }

    /**
     * The grid only calls this after deletePinRequest, which this fragment never triggers, so
     * nothing is removed here.
     */
    @Override
    public void pinDeleted(long pinId) {
        //do nothing
    }

    /**
     * Likes from the detached menu need no list update in this fragment.
     */
    @Override
    public void pinOutOfListLiked(boolean isPinLiked) {
        //do nothing
    }
}

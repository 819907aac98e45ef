/*
 * Runs a paged user search for the query fragment argument and feeds the pages into a
 * FollowingProfilesAdapter shown by a LoadingGridView. startLoading is the one entry point: it
 * runs at start, when the grid asks for the next page, and from the retry button. It advances page
 * and marks the grid executed, then loadProfiles fetches that page in the background. fillList, on
 * the UI thread, adds the results or rolls page back, then clears the executed flag so another
 * load can begin.
 */
package pl.jaldaria.ui.profile.list;

import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;

import com.orhanobut.logger.Logger;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.profile.list.FollowingProfilesResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.ILoadNextPage;
import pl.jaldaria.system.widget.LoadingGridView;

import retrofit.RetrofitError;

/**
 * Paged people search. A query shorter than 3 characters is not sent.
 */
@EFragment(R.layout.view_loading_grid)
public class ProfilesFragment extends Fragment implements ILoadNextPage, View.OnClickListener {

    @ViewById(R.id.loading_grid_view)
    protected LoadingGridView loadingGridView;
    @App
    protected ZApplication app;

    @FragmentArg
    protected String query;

    @Bean
    protected FollowingProfilesAdapter adapter;
    /**
     * Number of the last page requested; 0 means none has been requested yet, and the first
     * request sends 1.
     */
    private int page = 0;

    public static ProfilesFragment profilesFromSearch(String query) {
        return ProfilesFragment_.builder()
                .query(query)
                .build();
    }

    @AfterViews
    protected void start() {
        // A missing argument gets the generic error, and a short query only shows a message;
        // neither sets up the grid, so no load can start.
        if (query == null)
            loadingGridView.showCommonError();
        else if (query.length() < 3)
            loadingGridView.showErrorText(getString(R.string.empty_query));
        else {
            loadingGridView.initWithAdapter(true, null, adapter, this);
            startLoading();
        }
    }

    /**
     * Page 0 means nothing has loaded, so progress and errors take the whole view; later failures
     * only show a toast.
     */
    private void startLoading() {
        // The flag stays set from here until fillList, so scroll events during a request do not
        // start a second one.
        if (!loadingGridView.isExecuted()) {
            if (app.isOnline()) {
                if (page == 0)
                    loadingGridView.showProgressBar();
                // Incremented before the request so loadProfiles reads the new number: the first
                // call moves 0 to 1 and fetches page 1.
                ++page;
                loadingGridView.setExecuted(true);
                loadProfiles();
            } else if (page == 0)
                loadingGridView.showErrorWithButton(getString(R.string.alert_connection_problems), this);
            else
                app.getToaster().showConnectionError();
        }
    }

    /**
     * The serial key queues loads one after another, and a call made while the fragment is
     * detached is skipped.
     */
    @Background(serial = "PROFILES_LOADER")
    @IgnoredWhenDetached
    protected void loadProfiles() {
        List<FollowingProfileModel> profiles = null;
        try {
            // Sent as typed and Base64-encoded, like the other search tabs.
            FollowingProfilesResponse response = app.getServer().searchProfiles(query,
                    Base64.encodeToString(query.getBytes(), Base64.DEFAULT), page);
            profiles = FollowingProfileModel.getFollowingProfilesList(response.userfollow_data);
        } catch (RetrofitError e) {
            Logger.e(e, "search profiles error");
        }

        fillList(profiles);
    }

    /**
     * Null means the request failed: the page is asked again by the next scroll, or by the retry
     * button when it was the first. An empty page ends the list.
     */
    @IgnoredWhenDetached
    @UiThread
    void fillList(List<FollowingProfileModel> profiles) {
        if (profiles == null) {
            // Undoes the increment so the same page is fetched again. A failed first page goes
            // from 1 to 0 and shows the retry button; a failed page 3 goes back to 2 and waits for
            // the next scroll.
            if (--page == 0)
                loadingGridView.showErrorWithButton(null, this);
        } else if (profiles.size() > 0) {
            adapter.add(profiles);
            // Only the first successful load has page 1, so only it switches the grid out of its
            // first-load state; an empty page 1 means no user matched.
            if (page == 1)
                loadingGridView.finishFirstPage();
        } else if (page == 1)
            loadingGridView.showCommonEmptyError();
        else
            loadingGridView.finishListLoading();

        // Cleared on every outcome, so the retry path and the next-page path can both call
        // startLoading again.
        loadingGridView.setExecuted(false);
    }

    @Override
    public void loadNextPage() {
        startLoading();
    }

    @Override
    public void onClick(View v) {
        startLoading();
    }
}

/*
 * Shows the follow activities list one server page at a time: the first page loads once the views
 * are bound, later pages as the user scrolls to the footer. page counts the pages requested,
 * executed blocks a second load while one is running, and hasNextPage, taken from each response,
 * decides whether scrolling may load more. startLoader requests a load on the UI thread,
 * loadActivities fetches it on a background thread, and fillView applies it on the UI thread.
 * fillView clears executed and, on failure, rolls page back so a retry asks for the same page.
 */
package pl.jaldaria.ui.activities.follows;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.orhanobut.logger.Logger;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.activities.FollowActivitiesResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.CMLayout;

import retrofit.RetrofitError;

@EFragment(R.layout.view_cm_with_list)
public class FollowsActivitiesFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
    @ViewById(R.id.content_view)
    protected ListView list;
    @ViewById(R.id.content_manager_ll)
    protected CMLayout contentManager;
    @App
    ZApplication app;
    @Bean
    protected FollowsActivitiesAdapter mAdapter;

    private View listPb;
    /**
     * Set in startLoader before the background load and cleared only at the end of fillView.
     */
    private boolean executed = false;
    /**
     * Zero means nothing has loaded; loadActivities increments it before requesting, so the first
     * request is page 1.
     */
    private int page = 0;
    private boolean hasNextPage = false;

    @AfterViews
    void afterView() {
        contentManager.setContent(list);
        // The footer is inflated against the list for correct layout params but not attached. It
        // is added here, before fillView sets the adapter.
        View listFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_loader_elem, this.list, false);
        listPb = listFooter.findViewById(R.id.pb);
        list.addFooterView(listFooter);
        list.setOnScrollListener(this);

        startLoader();
    }

    @IgnoredWhenDetached
    @UiThread
    protected void startLoader() {
        // The full-screen spinner is shown only before the first page; later pages rely on the
        // footer spinner.
        if (!contentManager.isPbVisible()) {
            if (page == 0) {
                contentManager.showProgressBar();
            }
        }
        if (app.isOnline()) {
            // onScroll fires many times while the bottom is visible; this guard keeps it to a
            // single request at a time.
            if (!executed) {
                executed = true;
                loadActivities();
            }
        } else {
            // Offline on a later page keeps the shown rows and only toasts. On the first page the
            // content is replaced by an error whose retry button calls onClick.
            if (page > 0) {
                app.getToaster().showConnectionError();
            } else {
                contentManager.showErrorWithButton(getString(R.string.alert_connection_problems),
                        FollowsActivitiesFragment.this);
            }
        }
    }

    @Background
    @IgnoredWhenDetached
    void loadActivities() {
        // Incremented on the background thread before the request; a failure path in fillView
        // undoes it.
        page++;
        try {
            FollowActivitiesResponse followsActivities = app.getServer().getFollowsActivities(page);
            hasNextPage = followsActivities.isHas_next_page();
            List<FollowActivityModel> followActivityModels = FollowActivityModel.fromJsonModels(followsActivities
                    .getData());
            fillView(followActivityModels);
        } catch (RetrofitError e) {
            Logger.e(e, "load activities error");
            // Null tells fillView that the request failed, as opposed to an empty page.
            fillView(null);
        }
    }

    @Override
    public void onClick(View v) {
        startLoader();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasNextPage) {
            // Example: 20 rows plus the footer give a totalItemCount of 21. With 6 rows visible,
            // this fires when the first visible row is 15, that is, when the footer is on screen.
            if (firstVisibleItem == (totalItemCount - visibleItemCount)) {
                startLoader();
            }
        }
    }

    @IgnoredWhenDetached
    @UiThread
    void fillView(List<FollowActivityModel> followActivities) {
        if (followActivities != null) {
            final int size = followActivities.size();
            if (size > 0) {
                // The adapter is attached only when the first non-empty page arrives; until then
                // the content manager's progress or error view is shown.
                if (list.getAdapter() == null) {
                    list.setAdapter(mAdapter);
                }
                mAdapter.addActivities(followActivities);
                if (hasNextPage) {
                    // Restores the scroll listener while more pages exist.
                    list.setOnScrollListener(this);
                    // A first page of fewer than 8 rows may not fill the screen, so scrolling
                    // could never trigger a load. Page 2 is therefore fetched at once; startLoader
                    // is queued and runs after executed is cleared below.
                    if (mAdapter.getCount() < 8) {
                        if (page == 1) {
                            startLoader();
                        }
                    }
                } else {
                    finishListLoading();
                }
            } else {
                // An empty first page shows the empty state; an empty later page just ends the
                // list.
                if (page == 1) {
                    contentManager.showCommonEmptyError();
                } else {
                    finishListLoading();
                }
            }
            if (contentManager.isPbVisible()) {
                contentManager.hideProgressBar();
            }
        } else {
            // Rolls back the page that failed, so the next attempt requests it again.
            page--;
            if (page == 0) {
                contentManager.showErrorWithButton(getString(R.string.alert_try_again),
                        FollowsActivitiesFragment.this);
            } else {
                app.getToaster().showCommonError();
            }
        }
        // Cleared on every path, so loading is allowed again.
        executed = false;
    }

    private void finishListLoading() {
        // Ends scroll-triggered loading and hides the footer spinner once no more pages exist.
        list.setOnScrollListener(null);
        listPb.setVisibility(View.GONE);
    }
}

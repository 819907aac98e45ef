/*
 * A fragment that shows the user's like activities in a ListView, fetching one page at a time from
 * the server. startLoader runs on the UI thread and starts a background loadActivities only when
 * no load is in flight. loadActivities increments page and passes the mapped result, or null on
 * failure, to fillView. fillView appends the items, decides whether to keep paging through the
 * scroll listener, and shows empty or error states. executed, page and hasNextPage are shared
 * state between these three methods.
 */
package pl.jaldaria.ui.activities.likes;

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

import pl.jaldaria.api.response.activities.LikeActivitiesResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.CMLayout;

import retrofit.RetrofitError;

@EFragment(R.layout.view_cm_with_list)
public class LikesActivitiesFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    @ViewById(R.id.content_manager_ll)
    protected CMLayout contentManager;
    @ViewById(R.id.content_view)
    protected ListView list;
    @Bean
    protected LikesActivitiesAdapter mAdapter;
    @App
    ZApplication app;
    /**
     * Set before a load starts and cleared at the end of fillView, so repeated scroll events or
     * retry clicks start at most one request at a time.
     */
    private boolean executed = false;
    /**
     * The number of the last page requested. It is incremented before each request and decremented
     * again on failure, so 0 means nothing has loaded yet.
     */
    private int page = 0;
    private boolean hasNextPage = false;
    private View listPb;

    @AfterViews
    void afterView() {
        contentManager.setContent(list);
        View listFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_loader_elem, list, false);
        listPb = listFooter.findViewById(R.id.pb);
        // The footer is added here, before fillView sets the adapter, as ListView on older Android
        // versions requires.
        list.addFooterView(listFooter);
        startLoader();
    }

    @IgnoredWhenDetached
    @UiThread
    protected void startLoader() {
        // The full-screen progress bar is only for the first load. Later pages rely on the
        // footer's progress indicator.
        if (!contentManager.isPbVisible() && page == 0) {
            contentManager.showProgressBar();
        }
        if (app.isOnline()) {
            if (!executed) {
                executed = true;
                loadActivities();
            }
        } else {
            // Offline with items already shown, only a toast appears. On the first load, an error
            // screen offers a retry button that calls onClick.
            if (page > 0)
                app.getToaster().showConnectionError();
            else
                contentManager.showErrorWithButton(getString(R.string.alert_connection_problems), this);
        }
    }

    @Background
    @IgnoredWhenDetached
    void loadActivities() {
        // Incremented before the request so the call asks for the next page. fillView(null) undoes
        // it on RetrofitError.
        page++;
        try {
            LikeActivitiesResponse likeActivities = app.getServer().getLikeActivities(page);
            hasNextPage = likeActivities.isHas_next_page();
            List<LikeActivityModel> likeActivityModels = LikeActivityModel.fromJsonModels(likeActivities.getData());
            fillView(likeActivityModels);
        } catch (RetrofitError e) {
            Logger.e(e, "load activities error");
            fillView(null);
        }
    }

    @Override
    public void onClick(View v) {
        // on button click
        startLoader();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This fires when the last row is visible. totalItemCount counts the footer too, so with
        // 20 items plus the footer (21) and 6 visible rows, it triggers at firstVisibleItem 15.
        // The executed flag in startLoader drops extra triggers.
        if ((hasNextPage) && (firstVisibleItem == (totalItemCount - visibleItemCount))) {
            startLoader();
        }
    }

    @IgnoredWhenDetached
    @UiThread
    void fillView(List<LikeActivityModel> likeActivityModels) {
        // null is returned on error
        if (likeActivityModels != null) {
            if (likeActivityModels.size() > 0) {
                if (list.getAdapter() == null) {
                    // The adapter is attached only when the first non-empty page arrives, so an
                    // empty first result leaves the list without an adapter.
                    list.setAdapter(mAdapter);
                }
                mAdapter.addActivities(likeActivityModels);
                if (hasNextPage) {
                    list.setOnScrollListener(this);
                    // to load more items pagination is needed
                    // to show scrolling 8 items must exists and it's first page fetching
                    if (mAdapter.getCount() < 8 && page == 1) startLoader();
                } else {
                    finishListLoading();
                }
            } else {
                // no activities
                if (page == 1) {
                    // no activities on first page - show empty error
                    contentManager.showCommonEmptyError();
                } else {
                    // no more activities - finish loading
                    finishListLoading();
                }
            }
            // Reached on any non-null result, empty or not. The progress bar hides even when the
            // empty-state screen is shown.
            if (contentManager.isPbVisible()) contentManager.hideProgressBar();
        } else {
            // Undoes the increment from loadActivities, so the next attempt asks for the same page
            // again. Reaching 0 means the very first page failed.
            page--;
            // error loading activities
            if (page == 0) {
                contentManager.showErrorWithButton(getString(R.string.alert_try_again), this);
            } else {
                app.getToaster().showCommonError();
            }
        }
        // Cleared on every path, success or error, so startLoader can start the next request.
        executed = false;
    }

    /**
     * Called when no pages remain. Removing the scroll listener stops further loads, and the
     * footer's progress indicator is hidden.
     */
    private void finishListLoading() {
        list.setOnScrollListener(null);
        listPb.setVisibility(View.GONE);
    }
}

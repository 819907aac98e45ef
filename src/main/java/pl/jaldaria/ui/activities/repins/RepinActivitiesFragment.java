/*
 * Shows the user's repin activities as a paged list inside a CMLayout, which switches between a
 * progress bar, an error with a retry button, and the list. afterView adds a footer spinner and a
 * scroll listener and starts the first load. startLoader checks connectivity and the executed flag
 * so that only one page request is in flight. loadActivities fetches the next page on a background
 * thread, and fillView on the UI thread feeds the adapter, decides whether paging continues, and
 * clears executed. page is raised before each request and lowered again if the request fails.
 */
package pl.jaldaria.ui.activities.repins;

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

import pl.jaldaria.api.response.activities.RepinActivitiesResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.CMLayout;

import retrofit.RetrofitError;

@EFragment(R.layout.view_cm_with_list)
public class RepinActivitiesFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    @App
    ZApplication app;

    @ViewById(R.id.content_manager_ll)
    protected CMLayout contentManager;
    @ViewById(R.id.content_view)
    protected ListView list;
    @Bean
    protected RepinActivitiesAdapter mAdapter;

    private View listPb;

    /**
     * Set in startLoader and cleared only at the end of fillView; it absorbs the repeated onScroll
     * calls that arrive while a page is loading.
     */
    private boolean executed = false;
    /**
     * Number of the last page requested; 0 means nothing has been loaded yet.
     */
    private int page = 0;
    private boolean hasNextPage = false;

    @AfterViews
    void afterView() {
        contentManager.setContent(list);

        View listFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_loader_elem, list, false);
        listPb = listFooter.findViewById(R.id.pb);
        // The footer spinner shows below the rows until finishListLoading hides it.
        list.addFooterView(listFooter);
        list.setOnScrollListener(this);

        startLoader();
    }

    @IgnoredWhenDetached
    @UiThread
    protected void startLoader() {
        // The full-screen progress bar is used only for the first page; later pages rely on the
        // footer spinner.
        if (!contentManager.isPbVisible() && page == 0) {
            contentManager.showProgressBar();
        }
        if (app.isOnline()) {
            if (!executed) {
                executed = true;
                loadActivities();
            }
        } else {
            // When offline, a later page only toasts so the loaded rows stay visible; the first
            // page shows an error whose button calls onClick and retries.
            if (page > 0) {
                app.getToaster().showMessage(getString(R.string.alert_connection_problems));
            } else {
                contentManager.showErrorWithButton(getString(R.string.alert_connection_problems), RepinActivitiesFragment.this);
            }
        }
    }


    @Background
    @IgnoredWhenDetached
    void loadActivities() {
        // Incrementing first means the first call requests page 1.
        page++;

        try {
            final RepinActivitiesResponse repinsActivities = app.getServer().getRepinsActivities(page);
            hasNextPage = repinsActivities.isHas_next_page();

            List<RepinActivityModel> repinActivityModels = RepinActivityModel.fromJsonModels(repinsActivities.getData());
            fillView(repinActivityModels);
        } catch (RetrofitError e) {
            Logger.e(e, "load activities error");
            // null signals failure to fillView, which then rolls back page.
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
        // True when the last row is in view: for example, with 20 items in total and 5 visible, it
        // fires once the first visible index reaches 15.
        if (hasNextPage && (firstVisibleItem == (totalItemCount - visibleItemCount))) {
            startLoader();
        }
    }

    @IgnoredWhenDetached
    @UiThread
    void fillView(List<RepinActivityModel> repinActivities) {
        if (repinActivities != null) {
            if (repinActivities.size() > 0) {
                // The adapter is attached only once data arrives, after the footer has already
                // been added in afterView.
                if (list.getAdapter() == null) {
                    list.setAdapter(mAdapter);
                }

                mAdapter.addActivities(repinActivities);

                if (hasNextPage) {
                    list.setOnScrollListener(this);
                    // A first page with fewer than 8 rows requests the next page at once instead
                    // of waiting for a scroll.
                    if (mAdapter.getCount() < 8 && page == 1) {
                        startLoader();
                    }
                } else {
                    finishListLoading();
                }
            } else if (page == 1) {
                contentManager.showCommonEmptyError();
            } else {
                finishListLoading();
            }
            if (contentManager.isPbVisible()) {
                contentManager.hideProgressBar();
            }
        } else {
            // Rolls back the increment so that a retry requests the same page again.
            page--;
            if (page == 0) {
                contentManager.showErrorWithButton(getString(R.string.alert_try_again), RepinActivitiesFragment.this);
            } else {
                app.getToaster().showCommonError();
            }
        }
        executed = false;
    }

    /**
     * Removing the scroll listener stops onScroll from triggering further loads; fillView
     * registers it again if a later response has more pages.
     */
    private void finishListLoading() {
        list.setOnScrollListener(null);
        listPb.setVisibility(View.GONE);
    }
}

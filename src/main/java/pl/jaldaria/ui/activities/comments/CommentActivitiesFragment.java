package pl.jaldaria.ui.activities.comments;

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

import pl.jaldaria.api.response.activities.CommentActivitiesResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.CMLayout;

import retrofit.RetrofitError;

/**
 * Paged list of comment activities. The next page loads when the last row scrolls into view.
 */
@EFragment(R.layout.view_cm_with_list)
public class CommentActivitiesFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    @App
    ZApplication app;
    @Bean
    protected CommentActivitiesAdapter mAdapter;
    @ViewById(value = R.id.content_view)
    protected ListView list;
    @ViewById(value = R.id.content_manager_ll)
    protected CMLayout contentManager;

    private View listPb;
    /**
     * executed blocks a second request while one is running, and page counts the pages requested
     * so far.
     */
    private boolean executed = false;
    private int page = 0;
    private boolean hasNextPage = false;

    @AfterViews
    void afterView() {
        contentManager.setContent(list);
        View listFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_loader_elem, list, false);
        listPb = listFooter.findViewById(R.id.pb);
        list.addFooterView(listFooter);
        list.setOnScrollListener(this);
        startLoader();
    }

    @IgnoredWhenDetached
    @UiThread
    protected void startLoader() {
        // The full-screen progress bar is only for the first page; later pages use the list
        // footer.
        if (!contentManager.isPbVisible() && page == 0) {
            contentManager.showProgressBar();
        }

        if (app.isOnline()) {
            if (!executed) {
                executed = true;
                loadActivities();
            }
        } else if (page > 0) {
            app.getToaster().showConnectionError();
        } else {
            contentManager.showErrorWithButton(getString(R.string.alert_connection_problems), this);
        }
    }

    @Background
    @IgnoredWhenDetached
    void loadActivities() {
        // Incremented before the request, so the first call asks for page 1.
        page++;
        List<CommentActivityModel> commentsActivities;
        CommentActivitiesResponse response;
        try {
            response = app.getServer().getCommentActivities(page);
            hasNextPage = response.isHas_next_page();
            commentsActivities = CommentActivityModel.fromJsonModels(response.getData());
            fillView(commentsActivities);
        } catch (RetrofitError e) {
            Logger.e(e, "load activities error");
            fillView(null);
        }
    }

    @Override
    public void onClick(View view) {
        startLoader();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row, the footer included, is visible.
        if (hasNextPage && firstVisibleItem == totalItemCount - visibleItemCount) {
            startLoader();
        }
    }

    @IgnoredWhenDetached
    @UiThread
    void fillView(List<CommentActivityModel> commentsActivities) {
        if (commentsActivities != null) {
            if (commentsActivities.size() > 0) {
                if (list.getAdapter() == null) {
                    list.setAdapter(mAdapter);
                }
                mAdapter.addActivities(commentsActivities);

                if (hasNextPage) {
                    list.setOnScrollListener(this);
                    // A first page of fewer than 8 items may not fill the screen enough to trigger
                    // scrolling, so the next page is requested at once.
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
            // Undoes the increment so that the retry asks for the same page again.
            page--;
            if (page == 0) {
                contentManager.showErrorWithButton(getString(R.string.alert_try_again), this);
            } else {
                app.getToaster().showCommonError();
            }
        }
        // Cleared after every result, including empty and failed ones, so the next scroll or retry
        // can load.
        executed = false;
    }

    private void finishListLoading() {
        // There are no more pages: stop listening for scrolls and hide the footer spinner.
        list.setOnScrollListener(null);
        listPb.setVisibility(View.GONE);
    }

}

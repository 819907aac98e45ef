/*
 * Pages a StaggeredGridView inside a CMLayout. AndroidAnnotations injects the grid, and start then
 * makes it the content that CMLayout shows or hides. init or initWithAdapter attach an optional
 * header, an optional footer spinner and the page listener. onScroll asks that listener for more
 * once the last visible row is within two of the end; the caller marks a running request with
 * setExecuted, and finishListLoading ends paging.
 */
package pl.jaldaria.system.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.etsy.android.grid.StaggeredGridView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;

/**
 * A CMLayout around a paging StaggeredGridView. Near the grid's end it asks its ILoadNextPage for
 * the next page, unless a request is executing, until finishListLoading.
 */
@EViewGroup(R.layout.view_loading_grid_impl)
public class LoadingGridView extends CMLayout implements AbsListView.OnScrollListener {

    @ViewById(R.id.content_view)
    protected StaggeredGridView grid;

    private ILoadNextPage loadNextPage;
    private View footer;
    private boolean executed;
    private boolean listFinished;

    public LoadingGridView(Context context) {
        super(context);
    }

    public LoadingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    protected void start() {
        setContent(grid);
    }

    @UiThread
    public void initWithAdapter(boolean addFooter, View headerView, ListAdapter adapter, ILoadNextPage listener) {
        // prepare runs before setAdapter, so the header, footer and scroll listener are in place
        // when the grid first fills.
        prepare(addFooter, headerView, listener);
        grid.setAdapter(adapter);
    }

    @UiThread
    public void init(boolean addFooter, View headerView, ILoadNextPage listener) {
        prepare(addFooter, headerView, listener);
    }

    private void prepare(boolean addFooter, View headerView, ILoadNextPage listener) {
        if (headerView != null) grid.addHeaderView(headerView);
        if (addFooter) {
            footer = new ProgressBar(getContext());
            grid.addFooterView(footer);
        }
        loadNextPage = listener;
        grid.setOnScrollListener(this);
    }

    @UiThread
    public void finishFirstPage() {
        hideProgressBar();
    }

    /**
     * No more pages: the footer goes and paging stops.
     */
    @UiThread
    public void finishListLoading() {
        // Nothing in this class resets listFinished, so once it is set this view never asks for
        // another page.
        listFinished = true;
        if (footer != null) {
            grid.removeFooterView(footer);
            footer = null;
        }
    }

    /**
     * Under a header (a profile's, a pin's) the header stays and the list just ends.
     */
    @Override
    public void showCommonEmptyError() {
        if (grid.getHeaderViewsCount() > 0) {
            hideProgressBar();
            finishListLoading();
        } else {
            super.showCommonEmptyError();
        }
    }

    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    public StaggeredGridView getGrid() {
        return grid;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!executed && !listFinished && loadNextPage != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
            loadNextPage.loadNextPage();
        }
    }
}

/*
 * Search screen that shows tabbed results for the text typed into the action bar's SearchView.
 * Each text change calls setPager, which builds a new SearchTabsAdapter for that query and
 * restores the current tab position. mQuery survives recreation through instance state and is used
 * for the first pager and for the analytics names sent when a tab is selected. Submitting the
 * query only clears focus and hides the keyboard, because results are already shown as the text
 * changes.
 */
package pl.jaldaria.ui.search;

import android.annotation.SuppressLint;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.utils.views.SlidingTabLayout;

@SuppressLint("Registered")
@EActivity(R.layout.search_activity)
public class SearchActivity extends BackAnalyticsAdsActivity implements SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener {
    @InstanceState
    String mQuery = "";

    @ViewById
    ViewPager pager;

    @ViewById
    SlidingTabLayout indicator;

    @SystemService
    InputMethodManager inputMethodManager;

    private SearchView searchView;
    /**
     * Set once the short-query toast has been shown. It is never reset and is not saved, so a
     * recreated activity can show the toast again.
     */
    private boolean informed = false;

    @AfterViews
    void firstLoad() {
        // Uses the saved query, or "" on a fresh start. first = true keeps the short-query toast
        // from appearing on load.
        setPager(mQuery, true);
    }

    private void setPager(String query, boolean first) {
        // onQueryTextChange can run before the views are injected, so a missing pager or a null
        // query is ignored.
        if (pager == null || query == null) {
            return;
        }
        // Stored before the adapter is replaced, because a new adapter returns the pager to its
        // first tab.
        int oldPosition = pager.getCurrentItem();
        // Queries under 3 characters still rebuild the pager, but the toast appears only once. For
        // example, typing "ab" shows it and a later "a" does not.
        if (query.length() < 3 && !first && !informed) {
            informed = true;
            Toast toast = Toast.makeText(this, getString(R.string.search_query_min_length), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        mQuery = query;
        // A fresh adapter for each query makes every tab create new fragments that carry the new
        // query.
        SearchTabsAdapter adapter = new SearchTabsAdapter(getSupportFragmentManager(), query, getResources().getStringArray(R.array.search_tabs));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // The indicator is attached again so its tabs follow the new adapter.
        indicator.setViewPager(pager);
        indicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.example_color);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.divider_bg);
            }

        });
        pager.setCurrentItem(oldPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_activity, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The SearchView is the menu item's action view. It is null when the menu item has none,
        // which the check below handles.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        if (searchView != null) {
            View searchPlate = searchView.findViewById(R.id.search_plate);
            searchPlate.setBackgroundResource(R.drawable.texfield_searchview_holo_dark);
            searchView.setFocusable(false);
            // Expanded and not iconified, so the search field is shown open instead of as an icon.
            searchView.onActionViewExpanded();
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getScreenName() {
        return "Wyszukiwarka";
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        clearSearchViewFocus();
        // Returning false leaves the SearchView's own submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke rebuilds the tabs for the current text.
        setPager(newText, false);
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 to 3 each send a screen name with the current query; any other position
        // sends nothing.
        switch (position) {
            case 0:
                analyzeScreen("Wyszukiwarka|Tagi|" + mQuery);
                break;
            case 1:
                analyzeScreen("Wyszukiwarka|Zszywki|" + mQuery);
                break;
            case 2:
                analyzeScreen("Wyszukiwarka|Tablice|" + mQuery);
                break;
            case 3:
                analyzeScreen("Wyszukiwarka|Ludzie|" + mQuery);
                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Clears whichever view has focus, then the SearchView itself, and hides the keyboard using
     * the SearchView's window token.
     */
    public void clearSearchViewFocus() {
        View focusedView = getWindow().getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }
        if (searchView != null) {
            searchView.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }
}

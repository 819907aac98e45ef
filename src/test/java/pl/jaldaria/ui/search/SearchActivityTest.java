/*
 * Robolectric tests of the search activity opened from the main screen's right drawer. setUp
 * resets the server, registers rosemary and anna, gives anna board "Rose garden" with pins "Red
 * rose" and "Tulip", tags the newest pin "rose", then clicks the drawer's search button and builds
 * SearchActivity_ from the started intent. type sets the query on the action bar's SearchView
 * without submitting it; tab moves the pager and returns the visible fragment's view. The tests
 * check the four tabs' first results, the error and retry when requests fail, and the hint for
 * short queries.
 */
package pl.jaldaria.ui.search;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.pin.list.PinListModel;
import pl.jaldaria.ui.profile.list.FollowingProfileModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The right drawer's search: a query feeds the tabs of pins by tag and by title, boards and people.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity_ search;
    private long garden;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // rosemary has no boards or pins; she is the one the people tab finds for "rose".
        TestSupport.register("rosemary");
        JaldariaServer anna = TestSupport.as(TestSupport.register("anna"));
        garden = TestSupport.addBoard(anna, "anna", "Rose garden");
        TestSupport.addPin(anna, garden, "Red rose");
        TestSupport.addPin(anna, garden, "Tulip");
        // The newest pin is Tulip, so a tag search for "rose" finds Tulip while a title search
        // finds "Red rose".
        anna.addTagToPin(anna.getNewestPins(1).pins_data.get(0).pin_id, "rose");

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.right_drawer).findViewById(R.id.search_btn).performClick();
        search = Robolectric.buildActivity(SearchActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The root view of the tab shown after picking it. */
    private View tab(int position) {
        ((ViewPager) search.findViewById(R.id.pager)).setCurrentItem(position);
        // The fragment for a newly selected page may not be attached yet, so shown() can be null
        // for a while.
        TestSupport.await(() -> shown() != null);
        return shown().getView();
    }

    private Fragment shown() {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            // The manager's list can hold null entries; the visible page is the one added, marked
            // user-visible and holding a view.
            if (f != null && f.isAdded() && f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private void type(String query) {
        ((SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    @Test
    public void queryFeedsTheFourTabs() {
        type("rose");
        // Tab 0 searches by tag and tab 1 by title, which is why the same query gives Tulip first
        // and then "Red rose".
        assertEquals("Tulip", ((PinListModel) TestSupport.grid(tab(0), R.id.pins_grid_view, 1).getGrid().getAdapter().getItem(0)).title);
        assertEquals("Red rose", ((PinListModel) TestSupport.grid(tab(1), R.id.pins_grid_view, 1).getGrid().getAdapter().getItem(0)).title);
        // The boards tab is checked by item id, which must equal the id addBoard returned for
        // "Rose garden".
        assertEquals(garden, TestSupport.grid(tab(2), R.id.loading_grid_view, 1).getGrid().getAdapter().getItemId(0));
        assertEquals("rosemary", ((FollowingProfileModel) TestSupport.grid(tab(3), R.id.loading_grid_view, 1).getGrid().getAdapter().getItem(0)).login);
        // A four-letter query raises no toast, unlike the short queries in
        // twoLettersGiveTheMinimumLengthHint.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorWhoseRetryLoadsIt() {
        // The failure is set before the query, so the first page of each opened tab fails.
        ReplacementServer.start().failing("/");
        type("rose");
        // Both tabs are opened while failing, so each shows alert_try_again before any retry.
        View pins = tab(1);
        View boards = tab(2);
        assertEquals(search.getString(R.string.alert_try_again), TestSupport.error(pins, R.id.pins_grid_view));
        assertEquals(search.getString(R.string.alert_try_again), TestSupport.error(boards, R.id.loading_grid_view));
        // The failure is cleared before the retry clicks, so each retry loads its tab's first
        // page.
        ReplacementServer.start().failing(null);
        TestSupport.shown((CMLayout) pins.findViewById(R.id.pins_grid_view), true).performClick();
        TestSupport.shown((CMLayout) boards.findViewById(R.id.loading_grid_view), true).performClick();
        TestSupport.grid(pins, R.id.pins_grid_view, 1);
        assertEquals(garden, TestSupport.grid(boards, R.id.loading_grid_view, 1).getGrid().getAdapter().getItemId(0));
    }

    @Test
    public void twoLettersGiveTheMinimumLengthHint() {
        // "ro" has two letters and "r" one; the two queries together give a single toast.
        type("ro");
        type("r");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(search.getString(R.string.search_query_min_length), ShadowToast.getTextOfLatestToast());
        // After the short query the pin, board and people tabs show empty_query instead of
        // results; tab 1 is not checked.
        assertEquals(search.getString(R.string.empty_query), TestSupport.error(tab(0), R.id.pins_grid_view));
        assertEquals(search.getString(R.string.empty_query), TestSupport.error(tab(2), R.id.loading_grid_view));
        assertEquals(search.getString(R.string.empty_query), TestSupport.error(tab(3), R.id.loading_grid_view));
    }
}

/*
 * Robolectric tests for the category list in the main screen's right drawer and for a category's
 * pin feeds. setUp gives "anna" one board with two pins and has "bob" like one of them, so that
 * the popular and newest orders differ. Both tests open the drawer through openDrawer, which pumps
 * the main looper and draws frames so the drawer's slide can finish. The second test also covers
 * the drawer's connection error and retry.
 */
package pl.jaldaria.ui.category;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.pin.list.PinListModel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The right drawer's categories, and a category's pins, popular or newest.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchCategoryActivityTest {

    private MainActivity_ main;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        JaldariaServer anna = TestSupport.as(TestSupport.register("anna"));
        long garden = TestSupport.addBoard(anna, "anna", "Garden");
        TestSupport.addPin(anna, garden, "Red roses");
        TestSupport.addPin(anna, garden, "White tulips");
        // Bob likes the second entry of anna's newest pins. That is the pin the popular feed is
        // then expected to put first.
        TestSupport.as(TestSupport.register("bob")).likePin(anna.getNewestPins(1).pins_data.get(1).pin_id);
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    /** Opens the right drawer from the toolbar, drawing the frames of its slide. */
    private ListView openDrawer() {
        // Opening starts an animated slide, so the loop below advances virtual time by 100 ms ten
        // times (one second in all) and redraws the decor view onto a 320x480 bitmap after each
        // step.
        shadowOf(main).clickMenuItem(R.id.action_zwroczki);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(canvas);
        }
        // The category list sits inside the drawer's own content view, not directly in the drawer.
        return (ListView) main.findViewById(R.id.right_drawer).findViewById(R.id.content_view);
    }

    private String first(View root) {
        // The grid is fetched with an item count of 2, matching the two pins from setUp, before
        // its first item's title is read.
        return ((PinListModel) TestSupport.grid(root, R.id.pins_grid_view, 2).getGrid().getAdapter().getItem(0)).title;
    }

    @Test
    public void categoryFromTheDrawerShowsItsPopularAndNewestPins() {
        final ListView list = openDrawer();
        TestSupport.await(() -> list.getAdapter() != null);
        // Position 6 is the last of the seven entries counted in the offline test.
        assertEquals("Pozostałe", list.getAdapter().getItem(6).toString());
        list.performItemClick(null, 6, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WatchCategoryActivity_ category = Robolectric.buildActivity(WatchCategoryActivity_.class, intent).setup().get();
        View root = category.getWindow().getDecorView();
        assertEquals("Red roses", first(root));
        ((Spinner) category.findViewById(R.id.navigation_sp)).setSelection(1);
        // The fragment tagged "fragment-1" appears only after the spinner's selection is handled,
        // so the test waits for it before reading its grid.
        TestSupport.await(() -> category.getSupportFragmentManager().findFragmentByTag("fragment-1") != null);
        assertEquals("White tulips", first(category.getSupportFragmentManager().findFragmentByTag("fragment-1").getView()));
    }

    @Test
    public void drawerOpenedOfflineShowsTheConnectionErrorWithRetry() {
        // Going offline before the drawer opens makes the first category load fail. The content
        // manager layout then shows the connection error in place of the list.
        TestSupport.online(false);
        final ListView list = openDrawer();
        View drawer = main.findViewById(R.id.right_drawer);
        assertEquals(main.getString(R.string.alert_connection_problems), TestSupport.error(drawer, R.id.content_manager_ll));
        TestSupport.online(true);
        // The retry element is clicked only after going back online, so the reload can succeed and
        // the list becomes visible with all seven categories.
        TestSupport.shown((CMLayout) drawer.findViewById(R.id.content_manager_ll), true).performClick();
        TestSupport.await(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        assertEquals(7, list.getAdapter().getCount());
    }
}

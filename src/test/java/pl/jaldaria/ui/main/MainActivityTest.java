/*
 * Robolectric tests for the pin feeds picked through the main screen's navigation spinner. setUp
 * gives "anna" a board "Garden" with one pin, "Red roses". Each test adds data or logs a user in
 * before calling start, because the feeds are read when the activity is built. The helpers title
 * and error select a spinner entry and read either the first pin's title or the error text shown
 * in place of the grid.
 */
package pl.jaldaria.ui.main;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.LoadingGridView;
import pl.jaldaria.ui.pin.list.PinListModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The spinner's pin feeds: public ones, and the own ones of a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private JaldariaServer anna;
    /**
     * The id of anna's "Garden" board. Tests add pins to it, and one test has bob follow it.
     */
    private long garden;
    private MainActivity_ main;
    private View root;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        anna = TestSupport.as(TestSupport.register("anna"));
        garden = TestSupport.addBoard(anna, "anna", "Garden");
        TestSupport.addPin(anna, garden, "Red roses");
    }

    /**
     * Kept out of setUp so each test can change server data or the logged-in user before the
     * activity loads its feeds.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        root = main.getWindow().getDecorView();
    }

    private String title(int item, int count) {
        ((Spinner) main.findViewById(R.id.navigation_sp)).setSelection(item);
        // The count argument is passed on to TestSupport.grid, which is given the expected number
        // of pins before item 0's title is read.
        return ((PinListModel) TestSupport.grid(root, R.id.pins_grid_view, count).getGrid().getAdapter().getItem(0)).title;
    }

    private String error(int item) {
        ((Spinner) main.findViewById(R.id.navigation_sp)).setSelection(item);
        return TestSupport.error(root, R.id.pins_grid_view);
    }

    @Test
    public void publicFeedsFromTheSpinner() {
        start();
        // Logged out, the spinner offers three public feeds.
        assertEquals(3, ((Spinner) main.findViewById(R.id.navigation_sp)).getCount());
        assertEquals("Red roses", title(0, 1));
        TestSupport.addPin(anna, garden, "White tulips");
        // After "White tulips" is added, entry 1 holds two pins and lists the new pin first.
        assertEquals("White tulips", title(1, 2));
        // Entry 2 shows the no-results error because no pin has a video source yet.
        assertEquals(main.getString(R.string.error_no_results), error(2));
    }

    @Test
    public void videoFeedListsOnlyThePinsFromAVideoPage() {
        TestSupport.addPin(anna, garden, "Tulip page");
        TestSupport.addPin(anna, garden, "Rose film");
        ReplacementServer.start().source(TestSupport.pin("Tulip page").pin_id, "http://example.com/tulips");
        // Only the pin whose source is the YouTube address is expected in the video feed. The
        // example.com page stays out, so entry 2 holds exactly one pin.
        ReplacementServer.start().source(TestSupport.pin("Rose film").pin_id, "https://www.youtube.com/watch?v=roses");
        start();
        assertEquals("Rose film", title(2, 1));
        LoadingGridView grid = (LoadingGridView) main.findViewById(R.id.pins_grid_view);
        View pin = grid.getGrid().getAdapter().getView(0, null, grid.getGrid());
        // The row built for the video pin shows its video icon.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.pin_video_iv).getVisibility());
    }

    @Test
    public void scrollingAsksForPagesUntilAnEmptyOne() {
        for (int i = 0; i < 20; i++) {
            // Together with "Red roses" from setUp this makes 21 pins. The first page is awaited
            // at 20, so at least one more page must be asked for.
            TestSupport.addPin(anna, garden, "Rose " + i);
        }
        start();
        LoadingGridView grid = TestSupport.grid(root, R.id.pins_grid_view, 20);
        // Each pass drags up by 400 px: down at y=400, twenty moves from y=380 to y=0 in 20 px
        // steps at times t+20 to t+400, then up at t+500. The loop stops once the footer is gone,
        // or after ten passes.
        for (int i = 0; i < 10 && grid.getGrid().getFooterViewsCount() > 0; i++) {
            long t = SystemClock.uptimeMillis();
            grid.getGrid().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int y = 380; y >= 0; y -= 20) {
                grid.getGrid().dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            grid.getGrid().dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 0, 0));
            // Waiting until the grid is no longer executing keeps the next swipe from starting
            // while a page request is still running.
            TestSupport.await(() -> !grid.isExecuted());
        }
        assertEquals(0, grid.getGrid().getFooterViewsCount());
        // No footer and all 21 pins in the grid mean the final page came back empty.
        assertEquals(21, TestSupport.count(grid));
    }

    @Test
    public void offlineFeedShowsTheConnectionErrorWithRetry() {
        TestSupport.online(false);
        start();
        assertEquals(main.getString(R.string.alert_connection_problems), TestSupport.error(root, R.id.pins_grid_view));
        TestSupport.online(true);
        TestSupport.shown((LoadingGridView) main.findViewById(R.id.pins_grid_view), true).performClick();
        TestSupport.grid(root, R.id.pins_grid_view, 1);
        // With the feed loaded, the retry lookup given false returns null.
        assertNull(TestSupport.shown((LoadingGridView) main.findViewById(R.id.pins_grid_view), false));
    }

    @Test
    public void ownFeedsOfALoggedInUser() {
        LoginResponse login = TestSupport.register("bob");
        JaldariaServer bob = TestSupport.as(login);
        TestSupport.addPin(bob, TestSupport.addBoard(bob, "bob", "Cats"), "Black cat");
        // Following "Garden" is what puts anna's "Red roses" into bob's entry 3.
        bob.followBoard(garden);
        ((ZApplication) RuntimeEnvironment.getApplication()).getUser().loginUser(login);
        start();
        // Logged in, the spinner offers three more entries, six in all.
        assertEquals(6, ((Spinner) main.findViewById(R.id.navigation_sp)).getCount());
        assertEquals("Red roses", title(3, 1));
        assertEquals("Black cat", title(4, 1));
        // Entry 5 shows the no-results error for bob.
        assertEquals(main.getString(R.string.error_no_results), error(5));
    }
}

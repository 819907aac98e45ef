/*
 * Robolectric tests for the watch-activities screen, run against a fresh server where bob has
 * liked, commented on, repinned and followed anna's board and profile. The helpers read the
 * drawer's four counter badges, switch the spinner to a tab and wait for that tab's list to hold a
 * given number of rows, tap one view inside a freshly rendered row, and check which activity was
 * started next. The tests cover opening rows and marking them read, paged loading and deletes that
 * race each other, which board a row opens after a delete, and the offline error with its retry.
 * setUp seeds everything on the server first and only then logs anna in locally.
 */
package pl.jaldaria.ui.activities;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.api.response.pin.list.PinListJsonModel;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.board.WatchBoardActivity_;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Activities other users' actions made: the drawer's badges, the tabs, opening, reading and
 * deleting rows.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchActivitiesActivityTest {

    /**
     * Robolectric's application; its user session and server client are shared with the screens
     * under test.
     */
    private ZApplication app;
    /**
     * anna's own server handle, used to read her unread counters straight from the server,
     * independent of what the UI shows.
     */
    private JaldariaServer anna;

    @Before
    public void setUp() {
        // A fresh server per test keeps the badge counts limited to the actions seeded below.
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        LoginResponse login = TestSupport.register("anna");
        anna = TestSupport.as(login);
        // The board id is kept because bob follows this same board further down.
        long garden = TestSupport.addBoard(anna, "anna", "Garden");
        TestSupport.addPin(anna, garden, "Red roses");
        // anna has exactly one pin, so the first entry on page 1 is "Red roses".
        PinListJsonModel pin = anna.getUserPins("anna", 1).pins_data.get(0);
        JaldariaServer bob = TestSupport.as(TestSupport.register("bob"));
        bob.likePin(pin.pin_id);
        // A comment is addressed by the pin's detail URL, built by the app's server client from
        // the pin link, not by the pin id.
        bob.commentPin(app.getServerClient().getPinDetailUrl(pin.link), "Lovely roses");
        bob.repinPin("Red roses", TestSupport.addBoard(bob, "bob", "Mine"), pin.pin_id);
        // Following both the board and the profile gives two follow activities, so the follows
        // badge reads 2 and the follows tab has two rows.
        bob.followBoard(garden);
        bob.followProfile(login.getProfileInfo().getId());
        // The local login comes last, so the app starts with anna's four kinds of activity already
        // waiting on the server.
        app.getUser().loginUser(login);
    }

    /** Likes, comments, repins and follows; "-" for none. */
    private static String badges(ListView drawer) {
        // Drawer rows 2 to 5 hold the likes, comments, repins and follows counters in that order.
        // With one like, one comment, one repin and two follows this returns "1112"; once likes,
        // comments and follows are read, only the repin is left, giving "--1-".
        String badges = "";
        for (int row = 2; row <= 5; row++) {
            // Each call renders a new row view from the adapter, so the result reflects the
            // adapter's current data rather than views already on screen.
            TextView counter = (TextView) drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.counter);
            badges += counter.getVisibility() == View.VISIBLE ? counter.getText() : "-";
        }
        return badges;
    }

    /**
     * Selects the tab through the spinner, waits until the fragment tagged "FRAGMENT_" plus the
     * tab index exists, then waits until that fragment's list holds exactly the requested number
     * of rows.
     */
    private static ListView list(WatchActivitiesActivity_ activities, int tab, int rows) {
        ((Spinner) activities.findViewById(R.id.navigation_sp)).setSelection(tab);
        TestSupport.await(() -> activities.getSupportFragmentManager().findFragmentByTag("FRAGMENT_" + tab) != null);
        ListView list = (ListView) activities.getSupportFragmentManager().findFragmentByTag("FRAGMENT_" + tab).getView().findViewById(R.id.content_view);
        TestSupport.await(() -> list.getAdapter() != null && rows(list) == rows);
        return list;
    }

    private static int rows(ListView list) {
        // The list's adapter is a wrapper, so the count is taken from the wrapped adapter and
        // leaves out anything the wrapper adds.
        return ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void click(ListView list, int row, int view) {
        // The row is rendered from scratch, so the click reaches a listener only if getView binds
        // it.
        list.getAdapter().getView(row, null, list).findViewById(view).performClick();
    }

    private static void opened(WatchActivitiesActivity_ activities, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // consecutive launches.
        assertEquals(screen.getName(), shadowOf(activities).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirTargetsAndReadingDropsTheBadges() {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // One like, one comment, one repin and two follows.
        TestSupport.await(() -> badges(drawer).equals("1112"));
        // Drawer position 2, the likes row, launches the activities screen, which is then built
        // from that launch intent.
        drawer.performItemClick(null, 2, 0);
        WatchActivitiesActivity_ activities = Robolectric.buildActivity(WatchActivitiesActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ListView likes = list(activities, 0, 1);
        // Opening the liked pin from its text is what clears the likes counter on the server.
        click(likes, 0, R.id.pin_text_tv);
        opened(activities, WatchPinActivity_.class);
        TestSupport.await(() -> anna.getUnreadActivitiesCounters().getLikes() == 0);
        click(likes, 0, R.id.activity_delete_btn);
        // Deleting removes the only row from the likes tab.
        TestSupport.await(() -> rows(likes) == 0);

        ListView comments = list(activities, 1, 1);
        // The read button clears the comments counter without opening anything.
        click(comments, 0, R.id.activity_read_btn);
        TestSupport.await(() -> anna.getUnreadActivitiesCounters().getComments() == 0);

        // The follows tab holds two rows: row 0 is the profile follow and row 1 is the board
        // follow.
        ListView follows = list(activities, 3, 2);
        click(follows, 0, R.id.text_tv);
        opened(activities, WatchProfileActivity_.class);
        click(follows, 1, R.id.pin_text_tv);
        opened(activities, WatchBoardActivity_.class);
        click(follows, 1, R.id.pin_iv);
        opened(activities, WatchBoardActivity_.class);
        click(follows, 0, R.id.pin_iv);
        // On the profile-follow row the image starts nothing, while on the board row it opens the
        // board.
        assertNull(shadowOf(activities).getNextStartedActivity());
        TestSupport.await(() -> anna.getUnreadActivitiesCounters().getFollows() == 0);

        // Pausing and resuming makes the drawer fetch its counters again. Only the repin tab was
        // never visited, so only its badge stays visible.
        controller.pause().resume();
        TestSupport.await(() -> badges(drawer).equals("--1-"));
    }

    @Test
    public void scrollsLoadOnePageAtATimeAndDeletesRemoveTheTappedRows() throws Exception {
        // carol adds 40 comments to the one from bob, so 41 comments are waiting.
        JaldariaServer carol = TestSupport.as(TestSupport.register("carol"));
        String pin = app.getServerClient().getPinDetailUrl(anna.getUserPins("anna", 1).pins_data.get(0).link);
        for (int i = 0; i < 40; i++) {
            carol.commentPin(pin, "Nice " + i);
        }
        WatchActivitiesActivity_ activities = Robolectric.buildActivity(WatchActivitiesActivity_.class,
                WatchActivitiesActivity_.intent(app).activityTabPosition(1).get()).setup().get();
        // The first page shows 20 of the 41 comments.
        ListView comments = list(activities, 1, 20);
        AbsListView.OnScrollListener fragment = (AbsListView.OnScrollListener) activities.getSupportFragmentManager().findFragmentByTag("FRAGMENT_1");
        // three scroll callbacks before the background load starts
        List<Runnable> held = new ArrayList<>();
        // Background tasks are held in a list instead of being run, so the three scroll callbacks
        // all happen before any page load starts.
        BackgroundExecutor.setExecutor(held::add);
        for (int i = 0; i < 3; i++) {
            // First visible 0, visible count 21 and total 21 describe a list scrolled to its end.
            fragment.onScroll(comments, 0, 21, 21);
        }
        // The main looper is drained so that any work posted by the callbacks has run before the
        // held tasks are counted.
        shadowOf(Looper.getMainLooper()).idle();
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        held.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
        // The three callbacks queued only one load.
        assertEquals(1, held.size());
        // Two pages of 20 give 40 of the 41 comments.
        TestSupport.await(() -> rows(comments) == 40);

        // two rows deleted before the first deletion reaches the list
        long third = comments.getAdapter().getItemId(2);
        click(comments, 0, R.id.activity_delete_btn);
        // Polls for up to 1500 × 20 ms, or 30 s, until the server's unread comment count falls
        // from 41, which means the first delete has reached the server while the list may still
        // show the old rows.
        for (int i = 0; i < 1500 && anna.getUnreadActivitiesCounters().getComments() > 40; i++) {
            Thread.sleep(20);
        }
        // Position 1 still means the originally second row, because the list has not yet dropped
        // the first one.
        click(comments, 1, R.id.activity_delete_btn);
        TestSupport.await(() -> rows(comments) == 38);
        // If the second tap had hit a row shifted by the first deletion, a different item would
        // now be first.
        assertEquals(third, comments.getAdapter().getItemId(0));
    }

    @Test
    public void afterADeleteTheNextBoardRowOpensItsOwnBoard() {
        JaldariaServer carol = TestSupport.as(TestSupport.register("carol"));
        // Two more board follows and a profile follow from carol, plus bob's two follows, give
        // five rows on the follows tab.
        carol.followBoard(TestSupport.addBoard(anna, "anna", "Sky"));
        carol.followBoard(TestSupport.addBoard(anna, "anna", "Sea"));
        carol.followProfile(app.getUser().getId());
        WatchActivitiesActivity_ activities = Robolectric.buildActivity(WatchActivitiesActivity_.class,
                WatchActivitiesActivity_.intent(app).activityTabPosition(3).get()).setup().get();
        ListView follows = list(activities, 3, 5);
        // Every row is rendered once so that each has been bound before the delete.
        for (int row = 0; row < 5; row++) {
            follows.getAdapter().getView(row, null, follows);
        }
        click(follows, 1, R.id.activity_delete_btn);
        TestSupport.await(() -> rows(follows) == 4);
        click(follows, 1, R.id.pin_text_tv);
        // After the delete, row 1 must open the board of the item now at position 1, not the board
        // of the row that was removed.
        assertEquals(((ActivityModel) follows.getAdapter().getItem(1)).getAction_target_link(),
                shadowOf(activities).getNextStartedActivity().getStringExtra(WatchBoardActivity_.FULL_BOARD_URL_EXTRA));
    }

    @Test
    public void offlineShowsTheConnectionErrorWithRetry() {
        TestSupport.online(false);
        WatchActivitiesActivity_ activities = Robolectric.buildActivity(WatchActivitiesActivity_.class,
                WatchActivitiesActivity_.intent(app).activityTabPosition(1).get()).setup().get();
        ViewGroup manager = (ViewGroup) activities.findViewById(R.id.content_manager_ll);
        // Inside the content manager the second-to-last child is the error text and the last child
        // is the retry control.
        TextView error = (TextView) manager.getChildAt(manager.getChildCount() - 2);
        TestSupport.await(() -> app.getString(R.string.alert_connection_problems).equals(error.getText().toString()));

        TestSupport.online(true);
        // Retry is tapped only after going back online, so a successful load creates the comments
        // fragment.
        manager.getChildAt(manager.getChildCount() - 1).performClick();
        TestSupport.await(() -> activities.getSupportFragmentManager().findFragmentByTag("FRAGMENT_1") != null);
    }
}

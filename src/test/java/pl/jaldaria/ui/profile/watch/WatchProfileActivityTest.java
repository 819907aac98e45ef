/*
 * Robolectric tests of the profile screen as reached through the app. setUp resets the server,
 * registers anna with one board holding two pins, a location and a bio, and logs the app in as
 * her. openOwnProfile builds the main activity, clicks the first row of the left drawer, checks
 * that the started intent targets WatchProfileActivity_, builds that activity from it and returns
 * its pins grid, which also holds the header views read by text. The tests cover the loaded
 * header, the connection error and its retry, and the follow button on a second user's profile.
 */
package pl.jaldaria.ui.profile.watch;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.pin.list.PinsGridView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a profile from the drawer: the header and the user's pins; offline, the error with
 * retry. Following another user from the header.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchProfileActivityTest {

    private ZApplication app;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        // anna is registered here but only logged into the app at the end of setUp, after her
        // board, pins and profile exist on the server.
        LoginResponse anna = TestSupport.register("anna");
        JaldariaServer server = TestSupport.as(anna);
        long board = TestSupport.addBoard(server, "anna", "Garden");
        TestSupport.addPin(server, board, "Red roses");
        TestSupport.addPin(server, board, "White tulips");
        // As asserted in theDrawerOpensTheHeaderAndThePins, the first argument shows up as the
        // location and the last as the bio; the two empty ones are not checked.
        server.editProfile("Krakow", "", "", "I grow roses");
        app.getUser().loginUser(anna);
    }

    private PinsGridView openOwnProfile() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchProfileActivity_.class.getName(), intent.getComponent().getClassName());
        // Builds the profile activity from the exact intent the drawer started, so any extras the
        // drawer put in it reach the activity.
        return (PinsGridView) Robolectric.buildActivity(WatchProfileActivity_.class, intent).setup().get().findViewById(R.id.pins_grid_view);
    }

    private static int pins(PinsGridView grid) {
        // The grid's adapter is a wrapper, so the pin count comes from the wrapped adapter; before
        // any adapter is set it reads 0, which lets the await conditions poll it safely.
        return grid.getGrid().getAdapter() == null ? 0 : ((WrapperListAdapter) grid.getGrid().getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerOpensTheHeaderAndThePins() {
        PinsGridView grid = openOwnProfile();
        // Two pins matches the two addPin calls in setUp.
        TestSupport.await(() -> pins(grid) == 2);
        assertEquals("anna", text(grid, R.id.profile_login_tv));
        assertEquals("I grow roses", text(grid, R.id.profile_bio_tv));
        assertEquals("Krakow", text(grid, R.id.profile_location_tv));
        // "Pins: 2" and "Boards: 1" follow from the two pins added to the single board.
        assertEquals("Pins: 2", text(grid, R.id.profile_pins_tv));
        assertEquals("Boards: 1", text(grid, R.id.profile_boards_tv));
        // On the logged-in user's own profile the follow button is hidden.
        assertEquals(View.GONE, grid.findViewById(R.id.profile_follow_btn).getVisibility());
    }

    @Test
    public void offlineShowsTheConnectionErrorWithRetry() {
        // Going offline before the activity is built makes its first load fail.
        TestSupport.online(false);
        PinsGridView grid = openOwnProfile();
        TestSupport.await(() -> grid.findViewById(R.id.error_tv).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.alert_connection_problems), text(grid, R.id.error_tv));
        // The retry view is taken as the grid's last child, so this depends on the layout order
        // inside PinsGridView.
        View retry = grid.getChildAt(grid.getChildCount() - 1);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Connectivity is restored before the retry click, so the retried load can reach the two
        // pins.
        TestSupport.online(true);
        retry.performClick();
        TestSupport.await(() -> pins(grid) == 2);
    }

    @Test
    public void aFailedPinPageLoadsOnRetry() {
        // Only requests to anna's pin path fail here; failing(null) later clears the failure
        // before the retry.
        ReplacementServer.start().failing("/api/users/anna/pins");
        PinsGridView grid = openOwnProfile();
        TestSupport.await(() -> grid.findViewById(R.id.error_tv).getVisibility() == View.VISIBLE);
        ReplacementServer.start().failing(null);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        TestSupport.await(() -> pins(grid) == 2);
    }

    /**
     * Each call builds a new activity, so the button reflects the follow state read afresh for the
     * profile.
     */
    private static Button followButton(Intent intent) {
        View root = Robolectric.buildActivity(WatchProfileActivity_.class, intent).setup().get().findViewById(R.id.pins_grid_view);
        // The condition covers both the button not being found yet and it still being hidden.
        TestSupport.await(() -> root.findViewById(R.id.profile_follow_btn) != null
                && root.findViewById(R.id.profile_follow_btn).getVisibility() == View.VISIBLE);
        return (Button) root.findViewById(R.id.profile_follow_btn);
    }

    @Test
    public void followTogglesAndNeedsLogin() {
        // bob is only registered; the app stays logged in as anna, who does the following.
        TestSupport.register("bob");
        Intent intent = WatchProfileActivity_.intent(app).login("bob").get();
        // First pass: the click follows bob, the label becomes "Following" and his follower count
        // is 1; second pass, on a new activity, the click unfollows back to "Follow" and the count
        // is 0.
        for (String expected : new String[]{"Following", "Follow"}) {
            Button follow = followButton(intent);
            follow.performClick();
            TestSupport.await(() -> expected.equals(follow.getText().toString()));
            // expected.length() > 6 separates "Following" (9 letters) from "Follow" (6), giving
            // the follower count expected after each click.
            assertEquals(expected.length() > 6 ? 1 : 0, TestSupport.as(null).getProfileShortInfo("bob").user_data.followers_count);
        }

        // Logged out, the button still reads "Follow", but a click only shows the alert_not_logged
        // toast and bob's follower count stays 0.
        app.getUser().logoutUser();
        Button follow = followButton(intent);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        TestSupport.await(() -> app.getString(R.string.alert_not_logged).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, TestSupport.as(null).getProfileShortInfo("bob").user_data.followers_count);
    }
}

/*
 * Checks the lists of users who liked and who repinned a pin, opened by tapping those counts in
 * the pin screen's header. The test seeds one pin of anna's, liked by bob and cara and repinned by
 * bob. It then opens each list through the open helper and checks the rows and the follow button.
 */
package pl.jaldaria.ui.profile;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldaria.TestSupport.await;
import static pl.jaldaria.TestSupport.text;

/**
 * Who liked and who repinned a pin, opened from the pin screen's header, with follow buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PinFollowingProfilesActivityTest {

    /**
     * Clicks the label, builds the activity that the click started, and waits until its adapter
     * holds the expected number of rows.
     */
    private static PinFollowingProfilesActivity_ open(WatchPinActivity_ watch, int label, final int rows) {
        TestSupport.header(watch).findViewById(label).performClick();
        final PinFollowingProfilesActivity_ list = Robolectric.buildActivity(PinFollowingProfilesActivity_.class,
                shadowOf(watch).getNextStartedActivity()).setup().get();
        await(() -> list.adapter.getCount() == rows);
        return list;
    }

    @Test
    public void likersAndRepinnersAreListedAndFollowed() {
        ZApplication app = TestSupport.freshApp();
        LoginResponse anna = TestSupport.register("anna");
        JaldariaServer server = TestSupport.as(anna);
        TestSupport.addPin(server, TestSupport.addBoard(server, "anna", "Garden"), "Red roses");
        long roses = TestSupport.pin("Red roses").pin_id;
        JaldariaServer bob = TestSupport.as(TestSupport.register("bob"));
        bob.likePin(roses);
        bob.repinPin("Roses", TestSupport.addBoard(bob, "bob", "Flowers"), roses);
        TestSupport.as(TestSupport.register("cara")).likePin(roses);
        app.getUser().loginUser(anna);
        WatchPinActivity_ watch = TestSupport.watch(TestSupport.main(2), "Red roses");
        // Waits for the likers label to show, so the header has loaded before the click.
        await(() -> TestSupport.header(watch).findViewById(R.id.likers_tv).getVisibility() == View.VISIBLE);

        final PinFollowingProfilesActivity_ likers = open(watch, R.id.likers_tv, 2);
        // Each row is rendered straight from the adapter, with no view to reuse.
        View row = likers.adapter.getView(0, null, likers.list);
        // The order of the two likers is not fixed, so either login is accepted.
        assertTrue(text(row, R.id.profile_login_tv).matches("bob|cara"));
        assertEquals("Follow", text(row, R.id.profile_action_btn));
        row.findViewById(R.id.profile_action_btn).performClick();
        // Renders row 0 again, because the row rendered earlier does not pick up the new follow
        // state.
        await(() -> text(likers.adapter.getView(0, null, likers.list), R.id.profile_action_btn).equals("Following"));

        // Only bob repinned, so the repinners list has one row.
        PinFollowingProfilesActivity_ repinners = open(watch, R.id.repiners_tv, 1);
        assertEquals("bob", text(repinners.adapter.getView(0, null, repinners.list), R.id.profile_login_tv));
    }
}

/*
 * Tests the pin screen against a server that setUp seeds with anna's two pins on "Garden" and a
 * second user, bob. Bob's API handle is used to read server state from outside the app. Each test
 * logs in whichever user it needs, opens the main grid, reaches a pin screen through
 * TestSupport.watch, and reads its header view. The count helper reads a child count under a view
 * id. The back helper replays the pin screen's result into the main activity, so the grid can
 * react to what happened on the pin screen.
 */
package pl.jaldaria.ui.pin.watch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.browser.BrowserActivity_;
import pl.jaldaria.ui.main.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldaria.TestSupport.await;
import static pl.jaldaria.TestSupport.text;

/**
 * The pin screen opened from the main grid: its header, like, comment and deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchPinActivityTest {

    private ZApplication app;
    /**
     * Kept as a LoginResponse so each test can decide whether, and when, anna logs in.
     */
    private LoginResponse anna;
    private JaldariaServer bob;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        anna = TestSupport.register("anna");
        JaldariaServer server = TestSupport.as(anna);
        long board = TestSupport.addBoard(server, "anna", "Garden");
        TestSupport.addPin(server, board, "Red roses");
        TestSupport.addPin(server, board, "White tulips");
        bob = TestSupport.as(TestSupport.register("bob"));
    }

    /**
     * If the id is not found, findViewById returns null and getChildCount throws a
     * NullPointerException.
     */
    private static int count(View parent, int id) {
        return ((ViewGroup) parent.findViewById(id)).getChildCount();
    }

    private static void back(Activity main, Activity watch) {
        // Hands the pin screen's own start intent, result code and result intent to the main
        // activity, as if the pin screen had returned to it.
        shadowOf(main).receiveResult(watch.getIntent(), shadowOf(watch).getResultCode(), shadowOf(watch).getResultIntent());
    }

    @Test
    public void openedFromTheGridItShowsThePinAndHandsTheLikeBack() {
        // Comments and pin details are looked up by this key, while likes, repins and tags use
        // pin_id.
        String key = TestSupport.key("Red roses");
        long roses = TestSupport.pin("Red roses").pin_id;
        bob.likePin(roses);
        bob.repinPin("My roses", TestSupport.addBoard(bob, "bob", "Flowers"), roses);
        bob.addTagToPin(roses, "garden");
        // Four comments against a preview expected to hold three, so the show-all button must
        // appear.
        for (int i = 1; i <= 4; i++) {
            bob.commentPin(key, "Comment " + i);
        }
        app.getUser().loginUser(anna);
        MainActivity_ main = TestSupport.main(3);
        WatchPinActivity_ watch = TestSupport.watch(main, "Red roses");
        final WatchPinHeaderView header = (WatchPinHeaderView) TestSupport.header(watch);
        // Waits for three preview comments and two tag children: the add chip and bob's "garden".
        await(() -> count(header, R.id.comments_ll) == 3 && count(header, R.id.tags_list) == 2);
        assertEquals("Red roses", text(header, R.id.pin_title_tv));
        assertEquals("anna", text(header, R.id.author_login_tv));
        assertEquals("Board: Garden", text(header, R.id.pin_board_tv));
        assertEquals("Liked by 1", text(header, R.id.likers_tv));
        assertEquals("Repinned by 1", text(header, R.id.repiners_tv));
        View tag = header.tags_list.getChildAt(1);
        assertEquals("garden", text(tag, R.id.tag_tv));
        // Anna owns the pin, but bob added the tag, so its remove button stays hidden from her.
        assertEquals(View.GONE, tag.findViewById(R.id.tag_rm_btn).getVisibility());
        // The preview shows the newest comment first, so "Comment 4" is at index 0.
        assertEquals("Comment 4", text(((ViewGroup) header.findViewById(R.id.comments_ll)).getChildAt(0), R.id.comment_tv));
        assertEquals(View.VISIBLE, header.findViewById(R.id.show_all_comments_btn).getVisibility());
        assertEquals(3, TestSupport.pins(watch).getCount());

        header.likePinBtn.performClick();
        await(() -> header.likePinBtn.getText().toString().equals("Liked"));
        // Bob's earlier like plus anna's makes 2 likers on the server.
        assertEquals(2, bob.getPinDetail(key).users_liked.size());
        // Opens a pin from its link alone, with null as the other extra, so the screen must load
        // the pin by that link.
        Intent link = WatchPinActivity_.intent(app).watchPinExtra(new WatchPinExtra(null, TestSupport.pin("White tulips").link)).get();
        WatchPinActivity_ other = Robolectric.buildActivity(WatchPinActivity_.class, link).setup().get();
        await(() -> TestSupport.grid(other).getGrid().getAdapter() != null);
        final WatchPinHeaderView tulips = (WatchPinHeaderView) TestSupport.header(other);
        // Waits until the header has loaded before liking.
        await(() -> text(tulips, R.id.pin_board_tv).equals("Board: Garden"));
        tulips.likePinBtn.performClick();
        await(() -> tulips.likePinBtn.getText().toString().equals("Liked"));
        watch.finish();
        back(main, watch);
        // Only after the finished screen's result is delivered must the main grid's "Red roses"
        // item report liked.
        await(() -> TestSupport.pins(main).getItem(TestSupport.position(main, "Red roses")).liked);
    }

    @Test
    public void aLinkToAMissingPinShowsTheError() {
        // No pin has id 999, so the grid area shows the try-again alert instead of content.
        Intent intent = WatchPinActivity_.intent(app).watchPinExtra(new WatchPinExtra(null, "http://jaldaria.pl/p/999")).get();
        WatchPinActivity_ watch = Robolectric.buildActivity(WatchPinActivity_.class, intent).setup().get();
        assertEquals(app.getString(R.string.alert_try_again), TestSupport.error(watch.getWindow().getDecorView(), R.id.pins_grid_view));
    }

    @Test
    public void theSourceButtonOpensThePinsLinkAndIsHiddenWithoutOne() {
        // Only "Red roses" gets a source link; "White tulips" is left without one.
        ReplacementServer.start().source(TestSupport.pin("Red roses").pin_id, "http://example.com/roses");
        MainActivity_ main = TestSupport.main(2);
        final View roses = TestSupport.header(TestSupport.watch(main, "Red roses"));
        await(() -> roses.findViewById(R.id.pin_source_btn).getVisibility() == View.VISIBLE);
        roses.findViewById(R.id.pin_source_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        BrowserActivity_ browser = Robolectric.buildActivity(BrowserActivity_.class, intent).setup().get();
        // The browser screen must load exactly the pin's source URL into its WebView.
        assertEquals("http://example.com/roses", shadowOf((WebView) browser.findViewById(R.id.content_view)).getLastLoadedUrl());

        final View tulips = TestSupport.header(TestSupport.watch(main, "White tulips"));
        // Waits until the header has loaded, so the hidden state is read from real data and not
        // from the layout's default.
        await(() -> text(tulips, R.id.author_login_tv).equals("anna"));
        assertEquals(View.GONE, tulips.findViewById(R.id.pin_source_btn).getVisibility());
    }

    @Test
    public void aCommentOfThreeLettersAppearsInThePreview() {
        app.getUser().loginUser(anna);
        final View header = TestSupport.header(TestSupport.watch(TestSupport.main(2), "Red roses"));
        TextView input = (TextView) header.findViewById(R.id.comment_et);
        input.setText("ok");
        header.findViewById(R.id.comment_btn).performClick();
        // A two-letter comment is refused with the too-short toast.
        await(() -> "Comment is too short.".equals(ShadowToast.getTextOfLatestToast()));
        input.setText("Nice");
        header.findViewById(R.id.comment_btn).performClick();
        await(() -> count(header, R.id.comments_ll) == 1);
        // A posted comment clears the input and appears as the only preview entry.
        assertEquals("", input.getText().toString());
        assertEquals("Nice", text(header.findViewById(R.id.comments_ll), R.id.comment_tv));
    }

    @Test
    public void loggedOutTheLikeTheCommentAndTheTagAskForALogin() {
        // No one is logged in here, because setUp only registers users.
        WatchPinActivity_ watch = TestSupport.watch(TestSupport.main(2), "Red roses");
        final WatchPinHeaderView header = (WatchPinHeaderView) TestSupport.header(watch);
        // One child means only the add chip, which this test clicks as the third action.
        await(() -> count(header, R.id.tags_list) == 1);
        ((TextView) header.findViewById(R.id.comment_et)).setText("Nice");
        for (View action : new View[]{header.likePinBtn, header.findViewById(R.id.comment_btn), header.tags_list.getChildAt(0)}) {
            // Resetting before each click stops the previous action's toast from satisfying the
            // wait.
            ShadowToast.reset();
            action.performClick();
            await(() -> "Log in first.".equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the three actions may get through: no tag dialog opens, and the server records
        // no like and no comment.
        assertNull(watch.getSupportFragmentManager().findFragmentByTag("ADD_TAG_DIALOG"));
        assertEquals(0, bob.getPinDetail(TestSupport.key("Red roses")).users_liked.size());
        assertEquals(0, bob.getPinCommentsDescending(TestSupport.pin("Red roses").pin_id, 1, 4).data.size());
    }

    @Test
    public void onlyTheOwnerDeletesThePinAndTheGridDropsIt() {
        // Cara does not own the pin, so the menu must lack the delete option.
        app.getUser().loginUser(TestSupport.register("cara"));
        WatchPinActivity_ watch = TestSupport.watch(TestSupport.main(2), "Red roses");
        RoboMenu menu = new RoboMenu(watch);
        // The menu is filled by calling onCreateOptionsMenu directly into a RoboMenu.
        watch.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.delete_option));

        app.getUser().loginUser(anna);
        MainActivity_ main = TestSupport.main(2);
        final WatchPinActivity_ own = TestSupport.watch(main, "Red roses");
        menu = new RoboMenu(own);
        own.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.delete_option));
        shadowOf(own).clickMenuItem(R.id.delete_option);
        // Deletion waits for the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(own::isFinishing);
        // One of anna's two pins remains on the server.
        assertEquals(1, bob.getPopularPins(1).pins_data.size());
        back(main, own);
        // Once the result reaches the main activity, its grid drops the deleted pin.
        await(() -> TestSupport.pins(main).getCount() == 1);
    }
}

/*
 * Robolectric tests for the board screen against a fresh server where bob owns a "Garden" board
 * with 21 pins. Most tests reach the board the way a user would: search from the main screen, type
 * "gard", switch to the boards tab and tap its only board. Fields main and search are set along
 * the way so later helpers can find the boards list and send the board's result back to search.
 * The tests cover paged pins with a failing page, editing and deleting by the owner and how the
 * search list reflects it, following by another user, a missing board, and which controls owners
 * and others see.
 */
package pl.jaldaria.ui.board;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.LoadingGridView;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.search.SearchActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A board opened from search's boards tab shows its pins page by page; its owner edits or deletes
 * it and the list follows; others follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchBoardActivityTest {

    private ZApplication app;
    private LoginResponse bob;
    /**
     * Set by openFromSearch; the follow test reads the observed feed on this main screen.
     */
    private MainActivity_ main;
    /**
     * Set by openFromSearch; boardList and backToTheList both read it, so they need that method to
     * have run first.
     */
    private SearchActivity_ search;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        bob = TestSupport.register("bob");
        long garden = TestSupport.addBoard(TestSupport.as(bob), "bob", "Garden");
        // 21 pins make one full page of 20 plus a single pin on the second page.
        for (int i = 1; i <= 21; i++) {
            TestSupport.addPin(TestSupport.as(bob), garden, "Flower " + i);
        }
    }

    private StaggeredGridView boardList() {
        // Looks for the search fragment whose class is BoardsFragment_ and which has a view, and
        // returns its grid; returns null until that tab has been created.
        for (Fragment tab : search.getSupportFragmentManager().getFragments()) {
            if (tab != null && tab.getClass().getSimpleName().equals("BoardsFragment_") && tab.getView() != null) {
                return (StaggeredGridView) tab.getView().findViewById(R.id.content_view);
            }
        }
        return null;
    }

    /** From the start: the categories drawer's search, "gard" typed, the boards tab, its board. */
    private WatchBoardActivity_ openFromSearch() {
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.search_btn).performClick();
        search = Robolectric.buildActivity(SearchActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_src_text)).setText("gard");
        ((ViewGroup) ((ViewGroup) search.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
        // Waits until the tab exists and holds exactly one loaded board.
        TestSupport.await(() -> boardList() != null && boardList().getAdapter().getCount() == 1 && boardList().getAdapter().getItem(0) != null);
        boardList().performItemClick(null, 0, 0);
        // The board's launch intent is taken from search, so a result can later be returned there.
        return open(shadowOf(search).getNextStartedActivity(), "Garden");
    }

    private static WatchBoardActivity_ open(Intent intent, String title) {
        // setup alone is not enough; the title arrives only after the board loads.
        return awaitTitle(Robolectric.buildActivity(WatchBoardActivity_.class, intent).setup().get(), title);
    }

    private static WatchBoardActivity_ awaitTitle(WatchBoardActivity_ board, String title) {
        TestSupport.await(() -> title.equals(String.valueOf(board.getSupportActionBar().getTitle())));
        return board;
    }

    private void backToTheList(WatchBoardActivity_ board) {
        // Uses the intent search launched for a result, so search handles the board's result code
        // and data just as it would when coming back.
        shadowOf(search).receiveResult(shadowOf(search).peekNextStartedActivityForResult().intent,
                shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
    }

    /** A drag of the finger from one height to another; upwards it scrolls the grid down. */
    private static void drag(LoadingGridView pins, int from, int to) {
        // Sends a down event, 20 moves in equal steps 20 ms apart, and an up event at 500 ms. From
        // 400 to 0 the moves go to y = 380, 360, …, 0.
        long t = SystemClock.uptimeMillis();
        pins.getGrid().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 20; i++) {
            pins.getGrid().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 20, 0));
        }
        pins.getGrid().dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void opensABoardWithItsPinsPageByPage() {
        WatchBoardActivity_ board = openFromSearch();
        assertEquals("bob", board.getSupportActionBar().getSubtitle().toString());
        // The first page shows 20 of the 21 pins.
        LoadingGridView pins = TestSupport.grid(board.getWindow().getDecorView(), R.id.pins_grid_view, 20);
        // With every request failing, the test keeps dragging up until the next-page load shows
        // the try-again toast.
        ReplacementServer.start().failing("/");
        TestSupport.await(() -> {
            drag(pins, 400, 0);
            return app.getString(R.string.alert_try_again).equals(ShadowToast.getTextOfLatestToast());
        });
        ReplacementServer.start().failing(null);
        TestSupport.await(() -> {
            // Dragging back down and up again triggers a new load until the 21st pin appears.
            drag(pins, 0, 400);
            drag(pins, 400, 0);
            return TestSupport.count(pins) == 21;
        });
    }

    @Test
    public void theOwnerEditsTheBoardAndTheListFollows() {
        // Logged in as bob, the board is his own and shows the owner's menu.
        app.getUser().loginUser(bob);
        WatchBoardActivity_ board = openFromSearch();
        shadowOf(board).clickMenuItem(R.id.edit_option);
        TestSupport.submitBoard(TestSupport.dialog(board.getSupportFragmentManager(), "EDIT_BOARD_DIALOG"), "Roses");
        TestSupport.awaitToast(app.getString(R.string.edited_board_format, "Roses"));
        awaitTitle(board, "Roses");
        TestSupport.addBoard(TestSupport.as(bob), "bob", "Kitchen");
        // "Kitchen" is bob's second board, at index 1 of his profile boards.
        WatchBoardActivity_ kitchen = open(WatchBoardActivity_.intent(app).fullBoardUrl(TestSupport.as(bob).getProfileBoards("bob", 1).user_boards.get(1).link).get(), "Kitchen");
        shadowOf(kitchen).clickMenuItem(R.id.edit_option);
        TestSupport.submitBoard(TestSupport.dialog(kitchen.getSupportFragmentManager(), "EDIT_BOARD_DIALOG"), "Pantry");
        awaitTitle(kitchen, "Pantry");
        // Renaming a second board leaves the first board's title unchanged.
        assertEquals("Roses", board.getSupportActionBar().getTitle().toString());
        board.onBackPressed();
        // After back, the board's result reaches search, so the board list row shows the new
        // title.
        backToTheList(board);
        StaggeredGridView list = boardList();
        assertEquals("Roses", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.board_title_tv)).getText().toString());
    }

    @Test
    public void theOwnerDeletesTheBoardAndItLeavesTheList() {
        app.getUser().loginUser(bob);
        WatchBoardActivity_ board = openFromSearch();
        shadowOf(board).clickMenuItem(R.id.delete_option);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.awaitToast(app.getString(R.string.alert_deleted_board));
        TestSupport.awaitFinishing(board);
        backToTheList(board);
        // The deleted board's result removes it from search's list, and the server no longer lists
        // any board for bob.
        assertEquals(0, boardList().getAdapter().getCount());
        assertTrue(TestSupport.as(bob).getMiniBoards("bob").user_boards.isEmpty());
    }

    @Test
    public void anotherUserFollowsTheBoardIntoTheObservedFeed() {
        LoginResponse anna = TestSupport.register("anna");
        app.getUser().loginUser(anna);
        TextView follow = (TextView) openFromSearch().findViewById(R.id.follow_board_btn);
        follow.performClick();
        // The button's text turns to the following label once the follow has succeeded.
        TestSupport.await(() -> follow.getText().toString().equals(app.getString(R.string.following_btn)));
        ((Spinner) main.findViewById(R.id.navigation_sp)).setSelection(3);
        // Spinner position 3 on the main screen shows the observed feed, which now holds the first
        // 20 followed pins.
        TestSupport.grid(main.getWindow().getDecorView(), R.id.pins_grid_view, 20);
        follow.performClick();
        TestSupport.await(() -> follow.getText().toString().equals(app.getString(R.string.follow)));
        // After unfollowing, anna's observed pins are empty again.
        assertTrue(TestSupport.as(anna).getUsersObservedPins(1).pins_data.isEmpty());
    }

    @Test
    public void aBoardThatIsGoneShowsTheError() {
        // Only a "Garden" board exists, so this board URL leads to the error view.
        Intent intent = WatchBoardActivity_.intent(app).fullBoardUrl("http://jaldaria.pl/bob/kitchen").get();
        WatchBoardActivity_ board = Robolectric.buildActivity(WatchBoardActivity_.class, intent).setup().get();
        assertEquals(app.getString(R.string.alert_try_again), TestSupport.error(board.getWindow().getDecorView(), R.id.pins_grid_view));
    }

    @Test
    public void onlyTheOwnerEditsAndOnlyOthersFollow() {
        // With nobody logged in there is no edit option, and tapping follow gives the not-logged
        // toast.
        Intent intent = WatchBoardActivity_.intent(app).fullBoardUrl(TestSupport.as(bob).getProfileBoards("bob", 1).user_boards.get(0).link).get();
        WatchBoardActivity_ board = open(intent, "Garden");
        assertNull(((Toolbar) board.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.edit_option));
        board.findViewById(R.id.follow_board_btn).performClick();
        TestSupport.awaitToast(app.getString(R.string.alert_not_logged));

        // Once the owner is logged in, the delete option appears and the follow button is hidden.
        app.getUser().loginUser(bob);
        board = open(intent, "Garden");
        assertNotNull(((Toolbar) board.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.delete_option));
        assertEquals(View.GONE, board.findViewById(R.id.follow_board_btn).getVisibility());
    }
}

/*
 * Robolectric tests for editing a pin, which its owner opens from the pin screen's options menu.
 * anna owns two boards, "Garden" and "Kitchen", and one pin on "Garden". Each edit goes through
 * the edit helper, which fills in the form, saves and waits for a toast. When the edit screen
 * finishes, the helper hands its result to the pin screen by hand. The test also checks that the
 * edit screen recovers from a failed board reload, and that finishing the pin screen carries the
 * new title back to the main grid.
 */
package pl.jaldaria.ui.pin.edit;

import android.app.Activity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.board.actions.BoardAction;
import pl.jaldaria.ui.board.mini.MiniBoardModel;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldaria.TestSupport.await;
import static pl.jaldaria.TestSupport.text;

/**
 * The owner edits a pin from the pin screen's options menu; the new title reaches the pin screen
 * and the grid, the new board the pin screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPinActivityTest {

    private static void edit(Activity watch, String title, String board, String toast) {
        // Clearing earlier toasts makes sure the await below only matches the toast from this
        // attempt.
        ShadowToast.reset();
        shadowOf(watch).clickMenuItem(R.id.edit_option);
        final EditPinActivity_ edit = Robolectric.buildActivity(EditPinActivity_.class, shadowOf(watch).getNextStartedActivity()).setup().get();
        // Three rows means the title row at position 0 plus the owner's two boards. The loop below
        // therefore starts at 1 and casts only those rows to MiniBoardModel.
        await(() -> edit.mListView.getAdapter() != null && edit.mListView.getAdapter().getCount() == 3);
        ListAdapter rows = edit.mListView.getAdapter();
        ((TextView) rows.getView(0, null, edit.mListView).findViewById(R.id.title_et)).setText(title);
        for (int i = 1; i < rows.getCount(); i++) {
            if (((MiniBoardModel) rows.getItem(i)).title.equals(board)) {
                edit.mListView.performItemClick(null, i, rows.getItemId(i));
            }
        }
        edit.findViewById(R.id.actionbar_done).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // The result goes to the pin screen only if the edit screen is finishing. A refused edit,
        // which stays open, delivers nothing.
        if (edit.isFinishing()) {
            shadowOf(watch).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
    }

    @Test
    public void theOwnerRenamesThePinAndMovesItToAnotherBoard() {
        ZApplication app = TestSupport.freshApp();
        LoginResponse anna = TestSupport.register("anna");
        JaldariaServer server = TestSupport.as(anna);
        TestSupport.addPin(server, TestSupport.addBoard(server, "anna", "Garden"), "Red roses");
        TestSupport.addBoard(server, "anna", "Kitchen");
        app.getUser().loginUser(anna);
        MainActivity_ main = TestSupport.main(1);
        final WatchPinActivity_ watch = TestSupport.watch(main, "Red roses");
        final View header = TestSupport.header(watch);

        shadowOf(watch).clickMenuItem(R.id.edit_option);
        final EditPinActivity_ failing = Robolectric.buildActivity(EditPinActivity_.class, shadowOf(watch).getNextStartedActivity()).setup().get();
        await(() -> failing.mListView.getAdapter() != null && failing.mListView.getAdapter().getCount() == 3);
        // While every path fails, the add-board broadcast makes the open edit screen reload its
        // boards. The reload fails and its error shows in the content manager layout.
        ReplacementServer.start().failing("/");
        LocalBroadcastManager.getInstance(app).sendBroadcast(BoardAction.getAddResult());
        TestSupport.error(failing.getWindow().getDecorView(), R.id.content_manager_ll);
        ReplacementServer.start().failing(null);
        // After failures are switched off, the retry element reloads the list. The list then
        // becomes visible with its single header view.
        TestSupport.shown(failing.cmLayout, true).performClick();
        await(() -> failing.mListView.getVisibility() == View.VISIBLE);
        assertEquals(1, failing.mListView.getHeaderViewsCount());
        failing.finish();

        // An empty title is refused with "Fill in all fields."
        edit(watch, "", "Garden", "Fill in all fields.");
        edit(watch, "Red roses", "Kitchen", "Pin saved.");
        await(() -> text(header, R.id.pin_board_tv).equals("Board: Kitchen"));
        edit(watch, "Pink roses", "Kitchen", "Pin saved.");
        assertEquals("Pink roses", text(header, R.id.pin_title_tv));
        // The rename is checked both on the pin screen header and on the server's popular feed.
        assertEquals("Pink roses", server.getPopularPins(1).pins_data.get(0).title);
        watch.finish();
        // Handing the pin screen's result to the main screen is what makes its grid show the new
        // title.
        shadowOf(main).receiveResult(watch.getIntent(), shadowOf(watch).getResultCode(), shadowOf(watch).getResultIntent());
        await(() -> TestSupport.pins(main).getItem(0).title.equals("Pink roses"));
    }
}

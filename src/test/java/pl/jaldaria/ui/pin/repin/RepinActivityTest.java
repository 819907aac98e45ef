/*
 * One Robolectric test repins anna's pin as "bob" from the main grid's radial menu. On the repin
 * screen, bob changes the title through a dialog that refuses two letters. He then adds a new
 * board, "Roses", through the add-board dialog and picks it. The test then checks bob's own pins
 * on the server for the new title and board.
 */
package pl.jaldaria.ui.pin.repin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.api.response.pin.list.PinListJsonModel;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.board.mini.MiniBoardModel;
import pl.jaldaria.ui.main.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldaria.TestSupport.await;

/**
 * Repin from the main grid's radial menu: the user's boards, the title and a new board.
 */
@RunWith(RobolectricTestRunner.class)
public class RepinActivityTest {

    @Test
    public void aRetitledPinIsRepinnedOnANewBoard() {
        ZApplication app = TestSupport.freshApp();
        JaldariaServer anna = TestSupport.as(TestSupport.register("anna"));
        TestSupport.addPin(anna, TestSupport.addBoard(anna, "anna", "Garden"), "Red roses");
        LoginResponse bob = TestSupport.register("bob");
        TestSupport.addBoard(TestSupport.as(bob), "bob", "Flowers");
        app.getUser().loginUser(bob);
        MainActivity_ main = TestSupport.main(1);
        TestSupport.radial(main, "Red roses", "repin");
        final RepinActivity_ repin = Robolectric.buildActivity(RepinActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A count of 2 means row 0, which holds the add-board button, plus bob's one board,
        // "Flowers".
        await(() -> repin.boards_lv.getAdapter() != null && repin.boards_lv.getAdapter().getCount() == 2);
        assertEquals("Red roses", repin.pin_title_tv.getText().toString());

        repin.edit_pin_title_tv.performClick();
        AlertDialog dialog = TestSupport.dialog(repin.getSupportFragmentManager(), "EditTitleDialog");
        TextView title = (TextView) shadowOf(dialog).getView();
        title.setText("ab");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A two-letter title is refused with a toast, and the same dialog is then reused for a
        // valid title.
        await(() -> "Too short (at least 3 characters).".equals(ShadowToast.getTextOfLatestToast()));
        title.setText("Roses of mine");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Roses of mine", repin.pin_title_tv.getText().toString());

        ListAdapter boards = repin.boards_lv.getAdapter();
        boards.getView(0, null, repin.boards_lv).findViewById(R.id.add_board_btn).performClick();
        final AlertDialog addBoard = TestSupport.dialog(repin.getSupportFragmentManager(), "ADD_BOARD_DIALOG");
        ((TextView) addBoard.findViewById(R.id.board_et)).setText("Roses");
        // The test presses OK only after the category spinner has its adapter, so the new board is
        // sent with a category loaded.
        await(() -> ((Spinner) addBoard.findViewById(R.id.category_sp)).getAdapter() != null);
        addBoard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list grows to three rows once the new board has been added.
        await(() -> repin.boards_lv.getAdapter().getCount() == 3);

        boards = repin.boards_lv.getAdapter();
        // Row 0 is the add-board row and is skipped. Clicking the "Roses" row performs the repin,
        // and the screen then finishes.
        for (int i = 1; i < boards.getCount(); i++) {
            if (((MiniBoardModel) boards.getItem(i)).title.equals("Roses")) {
                repin.boards_lv.performItemClick(null, i, boards.getItemId(i));
            }
        }
        await(repin::isFinishing);
        assertEquals("Pin repinned.", ShadowToast.getTextOfLatestToast());
        PinListJsonModel repinned = TestSupport.as(bob).getUserPins("bob", 1).pins_data.get(0);
        assertEquals("Roses of mine", repinned.title);
        // The pin key is what remains of the link after the site prefix is removed, and it is used
        // to read the repinned pin's board title.
        assertEquals("Roses", TestSupport.as(bob).getPinDetail(repinned.link.replace("http://jaldaria.pl/p/", "")).pin_data.board_title);
    }
}

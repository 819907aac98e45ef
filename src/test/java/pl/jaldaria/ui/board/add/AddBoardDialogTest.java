/*
 * Robolectric tests for the dialog that adds a board, run against a fresh test server. setUp
 * registers "anna" with one board, "Garden", and logs her into the application. It then opens the
 * upload-pin screen as a board picker and waits until that picker lists the one board. The first
 * test reaches the dialog through the main drawer and the creator's chooser, and checks that the
 * still-open picker then lists two boards. The second test holds back background tasks and runs
 * them out of order, then checks which inputs the dialog refuses.
 */
package pl.jaldaria.ui.board.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.main.creator.CreatorActivity_;
import pl.jaldaria.ui.pin.upload.UploadPinActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a board in a category of the server's; an open board picker reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBoardDialogTest {

    private ZApplication app;
    private JaldariaServer anna;
    private UploadPinActivity_ picker;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        LoginResponse login = TestSupport.register("anna");
        anna = TestSupport.as(login);
        TestSupport.addBoard(anna, "anna", "Garden");
        app.getUser().loginUser(login);
        // The picker is started with an intent that carries the file URI of a test picture. It
        // stays open for the whole test and is never touched again until its board count is
        // checked.
        picker = Robolectric.buildActivity(UploadPinActivity_.class,
                UploadPinActivity_.intent(app).uri(Uri.fromFile(TestSupport.picture(app)).toString()).get()).setup().get();
        // Waiting for exactly one board here gives both tests a known starting count, so a later
        // count of 2 can only come from the new board.
        TestSupport.awaitBoards(picker, 1);
    }

    @Test
    public void addsABoardFromTheDrawer() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        CreatorActivity_ creator = Robolectric.buildActivity(CreatorActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DialogFragment chooser = (DialogFragment) creator.getSupportFragmentManager().findFragmentByTag("CREATOR_DIALOG");
        // Picking the chooser's first entry opens the add-board dialog as a child fragment of the
        // chooser, so it is looked up in the child fragment manager.
        TestSupport.chooserList(chooser).performItemClick(null, 0, 0);
        TestSupport.submitBoard(TestSupport.dialog(chooser.getChildFragmentManager(), "ADD_BOARD_DIALOG"), "Birds");
        TestSupport.awaitToast(app.getString(R.string.board_added_format, "Birds"));
        // The picker reloading to two boards is the point of the test. No call in this test
        // refreshes it directly.
        TestSupport.awaitBoards(picker, 2);
        // Index 1 is used because the board "Garden", added in setUp, is expected at index 0.
        assertEquals("Birds", anna.getMiniBoards("anna").user_boards.get(1).title);
    }

    @Test
    public void refusesAMissingCategoryAndAShortTitle() {
        final List<Runnable> held = new ArrayList<Runnable>();
        // The AndroidAnnotations background executor is replaced by one that only collects tasks
        // in submission order, so nothing runs until the test calls run().
        BackgroundExecutor.setExecutor(held::add);
        AlertDialog dialog;
        try {
            picker.findViewById(R.id.upload_pin_add_board_btn).performClick();
            dialog = TestSupport.dialog(picker.getSupportFragmentManager(), "ADD_BOARD_DIALOG");
            ((EditText) dialog.findViewById(R.id.board_et)).setText("Birds");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            // Restoring the executor in finally means a failing step cannot leave a collecting
            // executor behind for later code.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        held.get(1).run(); // sent before the categories came
        TestSupport.awaitToast(app.getString(R.string.alert_choose_category));
        // Only after the second task has been refused does the first held task run. The short
        // title "ab" is then refused by a length check instead of the category check.
        held.get(0).run();
        TestSupport.submitBoard(dialog, "ab");
        TestSupport.awaitToast(app.getString(R.string.dialog_not_enough_text));
        // A refused submission must leave the dialog open, and the server must still hold only
        // "Garden".
        assertTrue(dialog.isShowing());
        assertEquals(1, anna.getMiniBoards("anna").user_boards.size());
    }
}

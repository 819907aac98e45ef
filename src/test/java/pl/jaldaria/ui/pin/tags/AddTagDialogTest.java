/*
 * Checks the add-tag flow on a pin's screen under Robolectric. The single test first seeds the
 * server with anna's two pins and gives the other pin bob's tag "garden", then logs anna in and
 * opens "Red roses". It drives the dialog through four steps: an empty submission, a tag taken
 * from the server's suggestions, a duplicate of that tag, and removal of the new chip. The header
 * view and its tags_list children carry state between the steps: the chip added in the first round
 * is the one removed at the end.
 */
package pl.jaldaria.ui.pin.tags;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinHeaderView;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static pl.jaldaria.TestSupport.await;

/**
 * Tags on the pin screen: the header's add chip opens this dialog with the server's suggestions;
 * the author removes a tag with its button.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTagDialogTest {

    /**
     * Clicks child 0 of tags_list, which this test treats as the add chip, then looks the dialog
     * up in the fragment manager by its tag "ADD_TAG_DIALOG". The test calls it once per round.
     */
    private static AlertDialog open(WatchPinActivity_ watch, WatchPinHeaderView header) {
        header.tags_list.getChildAt(0).performClick();
        return TestSupport.dialog(watch.getSupportFragmentManager(), "ADD_TAG_DIALOG");
    }

    @Test
    public void aTagIsAddedWithSuggestionsAndRemovedByItsAuthor() {
        ZApplication app = TestSupport.freshApp();
        LoginResponse anna = TestSupport.register("anna");
        JaldariaServer server = TestSupport.as(anna);
        long board = TestSupport.addBoard(server, "anna", "Garden");
        TestSupport.addPin(server, board, "Red roses");
        TestSupport.addPin(server, board, "White tulips");
        // Bob tags the other pin, so "garden" already exists on the server before anna types a
        // prefix of it.
        TestSupport.as(TestSupport.register("bob")).addTagToPin(TestSupport.pin("White tulips").pin_id, "garden");
        app.getUser().loginUser(anna);
        WatchPinActivity_ watch = TestSupport.watch(TestSupport.main(2), "Red roses");
        final WatchPinHeaderView header = (WatchPinHeaderView) TestSupport.header(watch);
        // "Red roses" has no tags yet, so one child means only the add chip is shown and the
        // header has loaded before it is clicked.
        await(() -> header.tags_list.getChildCount() == 1);
        AlertDialog dialog = open(watch, header);
        // With the field empty, the positive button must refuse and show the "Fill in all fields."
        // toast.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        await(() -> "Fill in all fields.".equals(ShadowToast.getTextOfLatestToast()));
        final AutoCompleteTextView tag = (AutoCompleteTextView) dialog.findViewById(R.id.tag_et);
        tag.setText("gar");
        // The prefix "gar" must produce exactly one suggestion, coming from bob's "garden" tag.
        await(() -> tag.getAdapter() != null && tag.getAdapter().getCount() == 1);
        // Copies the suggestion back into the field, so the full suggested name is what gets
        // submitted.
        tag.setText(tag.getAdapter().getItem(0).toString());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Two children now: the add chip at index 0 and the new "garden" chip at index 1.
        await(() -> header.tags_list.getChildCount() == 2);
        View chip = header.tags_list.getChildAt(1);
        assertEquals("garden", TestSupport.text(chip, R.id.tag_tv));

        // Second round, with the same name entered again, so the server refuses a tag the pin
        // already has.
        dialog = open(watch, header);
        ((TextView) dialog.findViewById(R.id.tag_et)).setText("garden");
        dialog.getButton(BUTTON_POSITIVE).performClick();
        await(() -> "Pin ma już ten tag".equals(ShadowToast.getTextOfLatestToast()));
        // Anna added this tag, so its remove button acts, and the list drops back to the add chip
        // alone.
        chip.findViewById(R.id.tag_rm_btn).performClick();
        await(() -> header.tags_list.getChildCount() == 1);
    }
}

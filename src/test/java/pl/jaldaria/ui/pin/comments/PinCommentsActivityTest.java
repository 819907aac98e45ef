/*
 * One Robolectric test walks a pin's full comment screen, opened from the comment preview on the
 * pin screen. Bob writes 21 comments, and anna, logged in, opens them. The test checks paging,
 * newest-first order, like and dislike, answers that are refused when too short, and a new
 * comment. After that, the screen's result is handed back to the pin screen by hand, and the test
 * checks that the preview shows the new comment. Every check that depends on a server reply waits
 * with await, because the replies arrive asynchronously.
 */
package pl.jaldaria.ui.pin.comments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldaria.TestSupport.await;
import static pl.jaldaria.TestSupport.text;

/**
 * All comments of a pin, opened from the pin screen's preview: pages, ratings, answers, and a new
 * comment that the preview shows on return.
 */
@RunWith(RobolectricTestRunner.class)
public class PinCommentsActivityTest {

    @Test
    public void everyCommentIsListedRatedAndAnsweredAndANewOneReachesThePreview() {
        ZApplication app = TestSupport.freshApp();
        LoginResponse anna = TestSupport.register("anna");
        JaldariaServer server = TestSupport.as(anna);
        TestSupport.addPin(server, TestSupport.addBoard(server, "anna", "Garden"), "Red roses");
        JaldariaServer bob = TestSupport.as(TestSupport.register("bob"));
        // Twenty-one comments are one more than the twenty the first page is awaited at, so a
        // second page is needed.
        for (int i = 1; i <= 21; i++) {
            bob.commentPin(TestSupport.key("Red roses"), "Comment " + i);
        }
        app.getUser().loginUser(anna);
        WatchPinActivity_ watch = TestSupport.watch(TestSupport.main(1), "Red roses");
        final View preview = TestSupport.header(watch).findViewById(R.id.comments_view);
        // The show-all button becomes visible only after the preview has loaded, so the test waits
        // before clicking it.
        await(() -> preview.findViewById(R.id.show_all_comments_btn).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.show_all_comments_btn).performClick();
        final PinCommentsActivity_ all = Robolectric.buildActivity(PinCommentsActivity_.class, shadowOf(watch).getNextStartedActivity()).setup().get();
        await(() -> all.adapter.getCount() >= 20);
        // Selecting the last row scrolls to the end of the list. The list then reaches 21 rows,
        // which only a second page can supply.
        all.list.setSelection(all.list.getCount() - 1);
        await(() -> all.adapter.getCount() == 21);
        // The newest comment comes first, so index 0 holds comment 21 and index 20 holds comment
        // 1.
        assertEquals("Comment 21", text(all.adapter.getView(0, null, all.list), R.id.comment_tv));
        assertEquals("Comment 1", text(all.adapter.getView(20, null, all.list), R.id.comment_tv));

        all.adapter.getView(0, null, all.list).findViewById(R.id.likes_count_tv).performClick();
        await(() -> text(all.adapter.getView(0, null, all.list), R.id.likes_count_tv).equals("1"));
        // A dislike on a comment the user already liked replaces the like. The like count's text
        // ends up empty, not "0".
        all.adapter.getView(0, null, all.list).findViewById(R.id.dislikes_count_tv).performClick();
        await(() -> text(all.adapter.getView(0, null, all.list), R.id.dislikes_count_tv).equals("1"));
        assertEquals("", text(all.adapter.getView(0, null, all.list), R.id.likes_count_tv));

        // Each answer dialog opens with "@bob " filled in. "@bob ok" is refused as too short,
        // while "@bob thanks" is accepted and becomes the first row, marked with the answer icon.
        for (String answer : new String[]{"ok", "thanks"}) {
            all.adapter.getView(0, null, all.list).findViewById(R.id.comment_answer_btn).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText answerEt = (EditText) shadowOf(dialog).getView();
            assertEquals("@bob ", answerEt.getText().toString());
            answerEt.append(answer);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        await(() -> "Comment is too short.".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> all.adapter.getCount() > 0 && text(all.adapter.getView(0, null, all.list), R.id.comment_tv).equals("@bob thanks"));
        assertEquals(View.VISIBLE, all.adapter.getView(0, null, all.list).findViewById(R.id.comment_answer_ic).getVisibility());

        ((TextView) all.findViewById(R.id.comment_et)).setText("Lovely");
        all.findViewById(R.id.comment_btn).performClick();
        await(() -> all.adapter.getCount() > 0 && text(all.adapter.getView(0, null, all.list), R.id.comment_tv).equals("Lovely"));
        all.finish();
        // finish() does not deliver the result on its own here. Passing the result code and intent
        // to the pin screen is what lets its preview pick up "Lovely".
        shadowOf(watch).receiveResult(all.getIntent(), shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        await(() -> text(((android.view.ViewGroup) preview.findViewById(R.id.comments_ll)).getChildAt(0), R.id.comment_tv).equals("Lovely"));
    }
}

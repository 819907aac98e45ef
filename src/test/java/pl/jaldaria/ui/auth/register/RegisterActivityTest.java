/*
 * Robolectric tests for the three-step registration against a fresh server where zoe owns a board
 * with six pins. The e-mail test opens registration from the login screen, recovers from a failed
 * pin load, picks pins up to the limit, then passes through step 2 and step 3 and checks that the
 * new account follows the chosen pins' board. The other test starts step 2 directly with five pin
 * ids and registers once through Facebook and once through NK. The next helper waits for the next
 * launched intent and removes it, and step3 fills in the final form and checks that it ends on the
 * main screen logged in.
 */
package pl.jaldaria.ui.auth.register;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import pl.jaldaria.TestSupport;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.pin.list.PinListJsonModel;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.LoadingGridView;
import pl.jaldaria.ui.auth.login.LoginActivity_;
import pl.jaldaria.ui.auth.login.NKLoginActivity_;
import pl.jaldaria.ui.main.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration: five pins to start from, then e-mail, Facebook or NK, then login and password.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private ZApplication app;
    /**
     * Id of zoe's board that the new account is expected to follow.
     */
    private long board;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        JaldariaServer zoe = TestSupport.as(TestSupport.register("zoe"));
        board = TestSupport.addBoard(zoe, "zoe", "Garden");
        // Six pins give the chooser one more than the five that may be picked.
        for (int i = 0; i < 6; i++) {
            TestSupport.addPin(zoe, board, "Flower " + i);
        }
    }

    /**
     * Waits until the activity has launched something, then removes that intent so later calls see
     * the next launch.
     */
    private Intent next(final Activity activity) {
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Step 3 (with an e-mail, first trying it without a login); ends on the main screen, logged in. */
    private void step3(Intent intent, String mail, String login) {
        // The password is always "secret1". When an e-mail is given, the first submit has no
        // login, so it must show the empty-fields toast before the login is typed in.
        RegisterStep3Activity_ step3 = Robolectric.buildActivity(RegisterStep3Activity_.class, intent).setup().get();
        ((EditText) step3.findViewById(R.id.password_et)).setText("secret1");
        if (mail != null) {
            ((EditText) step3.findViewById(R.id.mail_et)).setText(mail);
            step3.findViewById(R.id.register_btn).performClick();
            TestSupport.awaitToast(app.getString(R.string.dialog_empty_fields));
        }
        ((EditText) step3.findViewById(R.id.login_et)).setText(login);
        step3.findViewById(R.id.register_btn).performClick();
        assertEquals(MainActivity_.class.getName(), next(step3).getComponent().getClassName());
        assertEquals(login, app.getUser().getLogin());
    }

    @Test
    public void registerByEmailFollowingTheChosenPinsBoard() {
        // The registration-pins request fails, so the chooser first shows its error.
        ReplacementServer.start().failing("/api/pins/registration");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class, next(login)).setup().get();
        TestSupport.error(register.getWindow().getDecorView(), R.id.loading_grid_view);
        // Failures are cleared before retry is pressed, so the second load succeeds.
        ReplacementServer.start().failing(null);
        TestSupport.shown((LoadingGridView) register.findViewById(R.id.loading_grid_view), true).performClick();
        final StaggeredGridView grid = (StaggeredGridView) register.findViewById(R.id.content_view);
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() >= 6;
            }
        });
        // Chooser rows are padded at the top by the chooser_padding dimension.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.chooser_padding), grid.getAdapter().getView(0, null, grid).getPaddingTop());
        for (int i = 0; i < 6; i++) {
            // Choosing all six pins goes one past the limit and brings the too-many toast.
            grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
        }
        TestSupport.awaitToast(app.getString(R.string.dialog_to_much_msg));
        assertTrue(shadowOf(register).clickMenuItem(R.id.action_next));
        RegisterStep2Activity_ step2 = Robolectric.buildActivity(RegisterStep2Activity_.class, next(register)).setup().get();
        step2.findViewById(R.id.email_register).performClick();
        step3(next(step2), "newbie@example.com", "newbie");
        // Every pin is on zoe's Garden board, so choosing them makes "newbie" follow that board.
        assertEquals(board, TestSupport.as(null).getObservedBoards("newbie", 1).boards_data.get(0).id);
    }

    @Test
    public void facebookAndNkGoThroughNeedRegisterToStep3() {
        ArrayList<Long> ids = new ArrayList<>();
        // The first five registration pins are passed to step 2 directly, skipping the chooser.
        for (PinListJsonModel pin : TestSupport.as(null).getPinsForRegistration(1).pins_data.subList(0, 5)) {
            ids.add(pin.pin_id);
        }
        RegisterStep2Activity_ step2 = Robolectric.buildActivity(RegisterStep2Activity_.class,
                RegisterStep2Activity_.intent(app).chosenIds(ids).get()).setup().get();
        step2.findViewById(R.id.facebook_register).performClick();
        // The new Facebook identity "fb-new" is not linked yet, so step 2 moves on to step 3
        // without an e-mail.
        TestSupport.facebook(step2, "fb-new");
        step3(next(step2), null, "fbnew");
        // After step 3 that identity logs in on its own.
        assertTrue(TestSupport.as(null).loginViaFacebook("fb-new").isSuccess());

        step2.findViewById(R.id.nk_register).performClick();
        Intent intent = next(step2);
        NKLoginActivity_ nk = Robolectric.buildActivity(NKLoginActivity_.class, intent).setup().get();
        TestSupport.nkCallback(nk, "nk-new");
        TestSupport.awaitFinishing(nk);
        // Step 2 receives the NK screen's result as if returning from it, and then launches step
        // 3.
        shadowOf(step2).receiveResult(intent, shadowOf(nk).getResultCode(), shadowOf(nk).getResultIntent());
        step3(next(step2), null, "nknew");
        // Logging in with "nk:nk-new" succeeds once step 3 has completed.
        assertTrue(TestSupport.as(null).loginViaNk("nk:nk-new").isSuccess());
    }
}

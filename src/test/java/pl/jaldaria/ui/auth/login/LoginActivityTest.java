/*
 * Robolectric tests for the login screen against a fresh server on which anna is registered. They
 * cover logging in through the drawer's first row and how the drawer and spinner change after the
 * result comes back, the refusals for an empty password, a wrong password and a banned account,
 * and Facebook login that succeeds only for a linked identity. A helper builds a new login screen,
 * types a login and password and presses the usual-login button, returning the screen so a test
 * can check whether it finished.
 */
package pl.jaldaria.ui.auth.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import pl.jaldaria.TestSupport;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.main.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with login and password from the left drawer, and with Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ZApplication app;
    /**
     * Handle on the test server, used here to ban anna.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        // The tests log in as anna with "secret1", so they rely on this helper registering her
        // with that password.
        TestSupport.register("anna");
    }

    /**
     * Each call builds a separate login screen, so toasts from earlier attempts come from screens
     * that are left open.
     */
    private LoginActivity_ login(String login, String password) {
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_activity_login_et)).setText(login);
        ((EditText) activity.findViewById(R.id.login_activity_password_et)).setText(password);
        activity.findViewById(R.id.usual_login).performClick();
        return activity;
    }

    @Test
    public void logInFromTheDrawer() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        Spinner spinner = (Spinner) main.findViewById(R.id.navigation_sp);
        // While logged out, the navigation spinner has 3 entries; after login it has 6.
        assertEquals(3, spinner.getAdapter().getCount());
        // Drawer row 0 is the login entry while nobody is logged in.
        drawer.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_activity_login_et)).setText("anna");
        ((EditText) login.findViewById(R.id.login_activity_password_et)).setText("secret1");
        login.findViewById(R.id.usual_login).performClick();
        TestSupport.awaitFinishing(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The main screen refreshes only once it receives the login result, just as it would when
        // returning from the login screen.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // A stored "registration_id" in the "gcm" preferences marks that the work
                // following login has finished.
                return app.getSharedPreferences("gcm", 0).contains("registration_id");
            }
        });
        // Row 0 now shows anna's login and avatar instead of the login entry.
        View row = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("anna", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_avatar_iv).getVisibility());
        assertEquals(6, spinner.getAdapter().getCount());
    }

    @Test
    public void emptyOrWrongPasswordAndABannedAccountAreRefused() {
        // An empty password is refused with the empty-fields toast.
        login("anna", "");
        TestSupport.awaitToast(app.getString(R.string.dialog_empty_fields));
        login("anna", "wrong");
        TestSupport.awaitToast(app.getString(R.string.alert_wrong_data));
        // The ban comes after registration, so the correct password is refused with the
        // banned-user toast and no session is kept.
        server.ban("anna");
        LoginActivity_ activity = login("anna", "secret1");
        TestSupport.awaitToast(app.getString(R.string.alert_banned_user));
        assertFalse(activity.isFinishing());
        assertFalse(app.getUser().isLogged());
    }

    @Test
    public void facebookLogsInALinkedIdentityOnly() {
        // An anonymous handle registers bob linked to the Facebook identity "fb-bob".
        assertTrue(TestSupport.as(null).registerViaFacebook("fb-bob", "bob", "secret1").isSuccess());
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        activity.findViewById(R.id.facebook_login).performClick();
        // "fb-nobody" is linked to no account, so the unlinked-account toast appears and nobody is
        // logged in.
        TestSupport.facebook(activity, "fb-nobody");
        TestSupport.awaitToast("To konto nie jest połączone z kontem Jaldaria");
        assertFalse(app.getUser().isLogged());

        activity.findViewById(R.id.facebook_login).performClick();
        // The same screen retried with the linked identity finishes with bob logged in.
        TestSupport.facebook(activity, "fb-bob");
        TestSupport.awaitFinishing(activity);
        assertEquals("bob", app.getUser().getLogin());
    }
}

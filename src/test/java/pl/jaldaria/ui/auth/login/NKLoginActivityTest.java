/*
 * Robolectric tests for NK login. The first test links an NK identity to anna on the server,
 * presses the NK button on the login screen, and feeds the NK screen's callback back to the login
 * screen, which then logs anna in. The second test starts the NK screen by itself and checks that
 * an unlinked identity and a callback with an empty code both leave nobody logged in. A test
 * helper simulates the sign-in page's callback.
 */
package pl.jaldaria.ui.auth.login;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jaldaria.TestSupport;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.system.app.ZApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with NK: the sign-in page's callback brings a code, which the server turns into the user's session.
 */
@RunWith(RobolectricTestRunner.class)
public class NKLoginActivityTest {

    /**
     * Robolectric's application, whose user session shows whether anyone is logged in.
     */
    private ZApplication app;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void logInWithNk() {
        // as(null) gives a handle with no session, used to register without logging in.
        JaldariaServer anonymous = TestSupport.as(null);
        // The data returned by authorizing "nk-anna" is passed to registration, linking that
        // identity to anna with password "secret1".
        assertTrue(anonymous.registerViaNk(anonymous.authorizeToNk("nk-anna").nk_data_to_pass, "anna", "secret1").isSuccess());
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.nk_login).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The NK screen is built from the login screen's launch intent, so its result can be
        // returned to the login screen.
        NKLoginActivity_ nk = Robolectric.buildActivity(NKLoginActivity_.class, intent).setup().get();
        // The web view first loads NK's OAuth2 sign-in page.
        assertTrue(shadowOf((WebView) nk.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://nk.pl/oauth2/login?"));
        TestSupport.nkCallback(nk, "nk-anna");
        TestSupport.awaitFinishing(nk);
        assertEquals(Activity.RESULT_OK, shadowOf(nk).getResultCode());
        // Passing the NK screen's result intent back lets the login screen finish the login and
        // close.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(nk).getResultIntent());
        TestSupport.awaitFinishing(login);
        assertEquals("anna", app.getUser().getLogin());
    }

    @Test
    public void anUnlinkedAccountOrACallbackWithoutCodeLogsNobodyIn() {
        // Started without a launch intent, the NK screen is tested on its own.
        NKLoginActivity_ nk = Robolectric.buildActivity(NKLoginActivity_.class).setup().get();
        // No account is linked to "nk-nobody", so the result is canceled.
        TestSupport.nkCallback(nk, "nk-nobody");
        TestSupport.awaitToast(app.getString(R.string.alert_not_connected_nk));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nk).getResultCode());

        nk = Robolectric.buildActivity(NKLoginActivity_.class).setup().get();
        // An empty code gives the try-again toast and the screen closes without logging anyone in.
        TestSupport.nkCallback(nk, "");
        TestSupport.awaitToast(app.getString(R.string.alert_try_again));
        assertTrue(nk.isFinishing());
        assertFalse(app.getUser().isLogged());
    }
}

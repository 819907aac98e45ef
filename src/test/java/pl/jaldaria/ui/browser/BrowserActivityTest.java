/*
 * One Robolectric test follows the forgot-password button on the login screen into the in-app
 * browser. It checks that the web view loads the URL passed as the "mUrl" extra. It also checks
 * that the open-in-browser menu item wraps a view intent for that same URL in a chooser.
 */
package pl.jaldaria.ui.browser;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.ui.auth.login.LoginActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forgotten-password page: shown in the app, and offered to a browser.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void forgottenPasswordPageOpensAndGoesToABrowser() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.forgot_password_btn).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        String url = intent.getStringExtra("mUrl");
        // The URL doubles as the assertion message, so a failure prints the address that was
        // actually passed.
        assertTrue(url, url.contains("zapomnialam-hasla"));
        BrowserActivity_ browser = Robolectric.buildActivity(BrowserActivity_.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.content_view)).getLastLoadedUrl());
        assertTrue(shadowOf(browser).clickMenuItem(R.id.item_open_browwser));
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        // The started intent is a chooser, and the real view intent travels inside it under
        // EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }
}

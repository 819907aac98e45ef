/*
 * Robolectric tests of the share target. setUp resets the server and builds an ACTION_SEND intent
 * of type image/png whose EXTRA_STREAM points at a file from TestSupport.picture. Logged in,
 * SharingActivity_ finishes and starts UploadPinActivity_, and the pin sent from there becomes
 * anna's newest; logged out, it shows alert_not_logged, finishes and starts nothing.
 */
package pl.jaldaria.ui.sharing;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.pin.upload.UploadPinActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An image another app shares becomes a pin; shared while logged out, it is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {

    private ZApplication app;
    private Intent share;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(TestSupport.picture(app)));
    }

    @Test
    public void aSharedImageBecomesAPin() {
        LoginResponse login = TestSupport.register("anna");
        JaldariaServer anna = TestSupport.as(login);
        // The board is created on the server before the app is logged in and the share is opened.
        TestSupport.addBoard(anna, "anna", "Garden");
        app.getUser().loginUser(login);
        SharingActivity_ sharing = Robolectric.buildActivity(SharingActivity_.class, share).setup().get();
        // The sharing activity finishes during setup, handing the image on rather than uploading
        // it itself.
        assertTrue(sharing.isFinishing());
        Intent intent = shadowOf(sharing).getNextStartedActivity();
        assertEquals(UploadPinActivity_.class.getName(), intent.getComponent().getClassName());
        TestSupport.sendPin(Robolectric.buildActivity(UploadPinActivity_.class, intent).setup().get(), "Shared roses");
        // The result is read from the server, so the check covers the whole path from share to
        // stored pin.
        assertEquals("Shared roses", anna.getNewestPins(1).pins_data.get(0).title);
    }

    @Test
    public void sharingLoggedOutIsRefused() {
        SharingActivity_ sharing = Robolectric.buildActivity(SharingActivity_.class, share).setup().get();
        TestSupport.awaitToast(app.getString(R.string.alert_not_logged));
        assertTrue(sharing.isFinishing());
        // No activity is started when sharing is refused.
        assertNull(shadowOf(sharing).getNextStartedActivity());
    }
}

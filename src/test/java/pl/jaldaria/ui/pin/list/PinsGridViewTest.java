/*
 * Robolectric tests for the radial menu that a long press on a main-grid pin opens. setUp
 * registers "anna" with one pin but does not log her in, so each test chooses whether to log in
 * before building the main screen. The tests cover the like toggle, the login prompt when logged
 * out, the share chooser, and the download service. The download test covers both a failed request
 * and a saved, scanned image.
 */
package pl.jaldaria.ui.pin.list;

import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.server.services.DownloadPinIntentService_;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.main.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jaldaria.TestSupport.await;

/**
 * The radial menu a long press on a main-grid pin opens: like, share and download.
 */
@RunWith(RobolectricTestRunner.class)
public class PinsGridViewTest {

    private ZApplication app;
    private LoginResponse anna;
    private MainActivity_ main;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        anna = TestSupport.register("anna");
        JaldariaServer server = TestSupport.as(anna);
        TestSupport.addPin(server, TestSupport.addBoard(server, "anna", "Garden"), "Red roses");
    }

    private PinListModel roses() {
        // The main grid holds the single pin from setUp, so item 0 is "Red roses".
        return TestSupport.pins(main).getItem(0);
    }

    @Test
    public void theMenuLikesAndUnlikesThePin() {
        app.getUser().loginUser(anna);
        main = TestSupport.main(1);
        TestSupport.radial(main, "Red roses", "like");
        await(() -> roses().liked);
        // The like is checked on the server too, through anna's own view of the pin's details.
        assertEquals(1, TestSupport.as(anna).getPinDetail(TestSupport.key("Red roses")).pin_data.pin_liked);
        TestSupport.radial(main, "Red roses", "like");
        await(() -> !roses().liked);
    }

    @Test
    public void loggedOutALongPressOnlyAsksForALogin() {
        main = TestSupport.main(1);
        // The long-click listener is called directly on position 0, not through a touch. No popup
        // may appear, only the login toast.
        TestSupport.grid(main).getGrid().getOnItemLongClickListener().onItemLongClick(TestSupport.grid(main).getGrid(), null, 0, 0);
        await(() -> "Log in first.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void shareOpensTheChooserWithThePinsLink() {
        app.getUser().loginUser(anna);
        main = TestSupport.main(1);
        TestSupport.radial(main, "Red roses", "share");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this on Jaldaria: " + roses().pin_link, send.getStringExtra(Intent.EXTRA_TEXT));
        // After sharing, the menu's popup window is no longer showing.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    private static void handle(DownloadPinIntentService_ service, Intent intent) throws InterruptedException {
        // onHandleIntent runs on a separate thread, as an IntentService's work would. join makes
        // the test continue only after it returns.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        worker.join();
    }

    @Test
    public void downloadSavesTheImageUnderPicturesAndScansIt() throws InterruptedException {
        app.getUser().loginUser(anna);
        main = TestSupport.main(1);
        TestSupport.radial(main, "Red roses", "download");
        final Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadPinIntentService_.class.getName(), intent.getComponent().getClassName());
        // External storage is reported as mounted before the service is built, so saving under
        // Pictures can go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final DownloadPinIntentService_ service = Robolectric.buildIntentService(DownloadPinIntentService_.class, intent).create().get();
        // The first run, with every path failing, ends in the try-again toast. The second run,
        // with failures off, saves the image.
        ReplacementServer.start().failing("/");
        handle(service, intent);
        await(() -> app.getString(R.string.alert_try_again).equals(ShadowToast.getTextOfLatestToast()));
        ReplacementServer.start().failing(null);
        handle(service, intent);
        // Exactly one non-empty file must sit in the "Moja Jaldaria" folder under the public
        // Pictures directory, and its path must have been passed to the media scanner.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Moja Jaldaria").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        await(() -> "Pin saved to Pictures.".equals(ShadowToast.getTextOfLatestToast()));
    }
}

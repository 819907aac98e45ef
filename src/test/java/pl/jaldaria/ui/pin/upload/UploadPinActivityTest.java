/*
 * Checks the pin upload path end to end in Robolectric. Drawer item 1 starts the creator, and a
 * gallery pick turns the creator's intent into one that opens the upload screen. The upload screen
 * checks its title and board before sending. setUp gives each test a fresh server and a logged-in
 * anna with one board, "Garden". Afterwards the test confirms through the API that the new pin
 * exists, lies on that board, and serves the same bytes as the picked file.
 */
package pl.jaldaria.ui.pin.upload;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.api.response.pin.list.PinListJsonModel;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.main.creator.CreatorActivity_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a pin: the drawer's "Add", the gallery answering with a picture, the upload screen and
 * its service.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPinActivityTest {

    private ZApplication app;
    private JaldariaServer anna;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        LoginResponse login = TestSupport.register("anna");
        anna = TestSupport.as(login);
        TestSupport.addBoard(anna, "anna", "Garden");
        app.getUser().loginUser(login);
    }

    @Test
    public void uploadsAPinPickedFromTheGallery() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Drawer position 1 must start the creator screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreatorActivity_.class.getName(), intent.getComponent().getClassName());
        File png = TestSupport.picture(app);
        // The returned intent is the one the upload screen is built from, carrying the file's Uri.
        intent = TestSupport.pickFromGallery(intent, 2, Uri.fromFile(png));

        UploadPinActivity_ upload = Robolectric.buildActivity(UploadPinActivity_.class, intent).setup().get();
        // Waits until the single board, "Garden", is offered.
        TestSupport.awaitBoards(upload, 1);
        EditText title = (EditText) upload.findViewById(R.id.upload_pin_et);
        // A two-letter title is too short, so sending must stop with the not-enough-text toast.
        title.setText("ab");
        shadowOf(upload).clickMenuItem(R.id.send_pin_item);
        TestSupport.awaitToast(app.getString(R.string.dialog_not_enough_text));
        title.setText("Sunflowers");
        shadowOf(upload).clickMenuItem(R.id.send_pin_item);
        // A valid title alone is not enough: with no board chosen, sending is refused and the
        // screen stays open.
        TestSupport.awaitToast(app.getString(R.string.alert_choose_board));
        assertFalse(upload.isFinishing());

        shadowOf(upload).clickMenuItem(R.id.refresh_item);
        // After the refresh item, the file on disk must carry EXIF orientation 6, which the EXIF
        // standard defines as rotated 90 degrees clockwise. So the refresh rewrites the picture
        // itself.
        TestSupport.await(() -> new ExifInterface(png.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) == 6);
        TestSupport.sendPin(upload, "Sunflowers");
        PinListJsonModel pin = anna.getNewestPins(1).pins_data.get(0);
        assertEquals("Sunflowers", pin.title);
        String board = anna.getProfileBoards("anna", 1).user_boards.get(0).link;
        assertEquals(pin.pin_id, anna.getBoardPins(board, 1).pins_data.get(0).pin_id);
        // The file is read after the rotation, so the served image must match the rotated bytes.
        assertArrayEquals(Files.readAllBytes(png.toPath()), TestSupport.served(pin.image_full));
    }
}

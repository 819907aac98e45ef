/*
 * Checks avatar changes. One test takes the full route from the drawer to the profile, its edit
 * screen and the picture chooser. The other checks that picture Uris which cannot be used as local
 * files are refused. setUp starts a fresh server and logs anna in. The upload service is built
 * from the started intent and run with handleIntent directly, so the test decides when it runs.
 */
package pl.jaldaria.ui.profile.avatar;

import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.server.services.UploadAvatarIntentService_;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.main.creator.CreatorActivity_;
import pl.jaldaria.ui.profile.edit.EditProfileActivity_;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Changing one's avatar from the profile through the avatar chooser and its upload service;
 * pictures that aren't local files are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAvatarDialogTest {

    private ZApplication app;
    private LoginResponse anna;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        anna = TestSupport.register("anna");
        app.getUser().loginUser(anna);
    }

    @Test
    public void changesTheAvatarFromTheProfile() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        // Drawer position 0 opens the logged-in user's own profile.
        WatchProfileActivity_ profile = Robolectric.buildActivity(WatchProfileActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Clicks the edit item repeatedly until the click also starts an activity. peek leaves
        // that activity queued for the next line.
        TestSupport.await(() -> shadowOf(profile).clickMenuItem(R.id.edit) && shadowOf(profile).peekNextStartedActivity() != null);
        EditProfileActivity_ edit = Robolectric.buildActivity(EditProfileActivity_.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.change_avatar_btn).performClick();
        File png = TestSupport.picture(app);
        Uri picture = Uri.fromFile(png);
        // For an avatar the pick returns no activity intent. Instead the next step takes the
        // service it started.
        assertNull(TestSupport.pickFromGallery(shadowOf(edit).getNextStartedActivity(), 1, picture));
        Robolectric.buildIntentService(UploadAvatarIntentService_.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        TestSupport.awaitToast(app.getString(R.string.changed_avatar));
        // The app keeps the local Uri string as the avatar, while the server serves the uploaded
        // bytes as the big avatar.
        assertEquals(picture.toString(), app.getUser().getAvatar());
        String avatar = TestSupport.as(anna).getProfileShortInfo("anna").user_data.bigavatar;
        assertArrayEquals(Files.readAllBytes(png.toPath()), TestSupport.served(avatar));
    }

    @Test
    public void aPictureThatIsNotALocalFileIsRefused() {
        // This provider Uri is refused at once: the toast appears and no service is started.
        Uri picasa = Uri.parse("content://com.google.android.gallery3d.provider/picasa/item/1");
        assertNull(TestSupport.pickFromGallery(CreatorActivity_.intent(app).changeAvatar(true).get(), 1, picasa));
        TestSupport.awaitToast(app.getString(R.string.alert_not_local_file));
        assertNull(shadowOf(app).getNextStartedService());

        // Resetting keeps the first toast from satisfying the second wait.
        ShadowToast.reset();
        Uri unknown = Uri.parse("content://media/external/images/media/7");
        TestSupport.pickFromGallery(CreatorActivity_.intent(app).changeAvatar(true).get(), 1, unknown);
        // This Uri does start the upload service, and the same toast is awaited after the service
        // has handled it.
        Robolectric.buildIntentService(UploadAvatarIntentService_.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        TestSupport.awaitToast(app.getString(R.string.alert_not_local_file));
        // The refused upload leaves the avatar as the one from login.
        assertEquals(anna.getProfileInfo().getAvatar(), app.getUser().getAvatar());
    }
}

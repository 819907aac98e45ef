/*
 * Checks that only the owner's profile offers an edit menu, and that edits saved on the edit
 * screen reach both the server and the profile screen. The profile helper opens a profile by login
 * and waits until its bio view exists. The test seeds anna's profile through the API, edits it in
 * the app, then hands the edit screen's result back to the profile screen by hand.
 */
package pl.jaldaria.ui.profile.edit;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.profile.actions.ProfileAction;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing one's own profile from its menu; others' profiles have no edit menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private static WatchProfileActivity_ profile(String login) {
        WatchProfileActivity_ profile = Robolectric.buildActivity(WatchProfileActivity_.class,
                WatchProfileActivity_.intent(RuntimeEnvironment.getApplication()).login(login).get()).setup().get();
        TestSupport.await(() -> profile.findViewById(R.id.profile_bio_tv) != null);
        return profile;
    }

    @Test
    public void theOwnProfilesMenuEditsBioAndLocation() {
        TestSupport.freshServer();
        ZApplication app = (ZApplication) RuntimeEnvironment.getApplication();
        LoginResponse anna = TestSupport.register("anna");
        TestSupport.as(anna).editProfile("Krakow", "http://anna.example", "", "I grow roses");
        TestSupport.register("bob");
        app.getUser().loginUser(anna);

        // Anna, viewing bob's profile, gets no edit item.
        assertNull(shadowOf(profile("bob")).getOptionsMenu().findItem(R.id.edit));
        WatchProfileActivity_ profile = profile("anna");
        assertTrue(shadowOf(profile).clickMenuItem(R.id.edit));
        // The edit screen is started for a result, and its request intent is kept to deliver that
        // result back later.
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditProfileActivity_ edit = Robolectric.buildActivity(EditProfileActivity_.class, intent).setup().get();
        EditText about = (EditText) edit.findViewById(R.id.about_et);
        // The edit form fills in later than setUp, so the test waits for the seeded bio.
        TestSupport.await(() -> about.getText().toString().equals("I grow roses"));
        assertEquals("http://anna.example", ((EditText) edit.findViewById(R.id.www_main_et)).getText().toString());

        edit.findViewById(R.id.change_avatar_btn).performClick();
        // The avatar button starts the chooser with changeAvatar set to true.
        assertTrue(shadowOf(edit).getNextStartedActivity().getBooleanExtra("changeAvatar", false));

        about.setText("I grow tulips");
        ((EditText) edit.findViewById(R.id.location_et)).setText("Gdansk");
        edit.findViewById(R.id.save_btn).performClick();
        // The save button finishes the screen, and the new location must then be stored on the
        // server.
        TestSupport.await(() -> edit.isFinishing());
        assertEquals("Gdansk", TestSupport.as(anna).getProfileInfoForEdit().fields.location.value);
        // delivered as to a recreated process, whose result enum holds no extras
        Intent result = new Intent(shadowOf(edit).getResultIntent());
        // Sets the enum's field by reflection, so renaming that field in ProfileAction breaks this
        // test only when it runs.
        ReflectionHelpers.setField(ProfileAction.EDIT, "intentWithAction", new Intent(ProfileAction.Const.EDIT_ACTION));
        shadowOf(profile).receiveResult(intent, shadowOf(edit).getResultCode(), result);
        // Runs the queued main-thread work, so the profile shows the returned bio and location
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("I grow tulips", ((TextView) profile.findViewById(R.id.profile_bio_tv)).getText().toString());
        assertEquals("Gdansk", ((TextView) profile.findViewById(R.id.profile_location_tv)).getText().toString());
    }
}

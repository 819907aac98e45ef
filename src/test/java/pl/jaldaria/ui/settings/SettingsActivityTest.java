/*
 * Robolectric tests of the settings screen, opened from row 7 of the main activity's left drawer.
 * settingsAreStoredAndLinksOpen clicks preference rows by position and reads the default
 * SharedPreferences and the intents started; pickHour opens an hour row and picks an entry in the
 * dialog it shows. logOut registers push for anna, moves the main screen's spinner, logs out from
 * settings and hands the settings result back to the main activity to check its drawer, spinner
 * and fragments.
 */
package pl.jaldaria.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.TestSupport;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.gcm.GCMBean;
import pl.jaldaria.system.gcm.GCMBean_;
import pl.jaldaria.ui.main.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's settings: notifications and quiet hours in the keys the push service reads,
 * rating in the store, feedback by e-mail, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The row's index in the list picks the preference and the entry's index the hour, so picking
     * entry 21 stores "21".
     */
    private static void pickHour(ListView list, int row, int hour) {
        list.performItemClick(null, row, row);
        // Idling the main looper lets the dialog show before getLatestDialog reads it, and again
        // after the pick so the choice is handled.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, hour, hour);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreStoredAndLinksOpen() {
        TestSupport.freshServer();
        ZApplication app = (ZApplication) RuntimeEnvironment.getApplication();
        app.getUser().loginUser(TestSupport.register("anna"));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 7, 0);
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets the settings fragment fill its list before rows are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment)).getListView();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // rows: the notifications category, on/off, quiet from, quiet till, the account category, log out, rate, feedback
        list.performItemClick(null, 1, 1);
        // The default true in the read means false can only come from the click having stored it.
        assertFalse(prefs.getBoolean("notifications_new_message", true));
        // Clicking again turns notifications back on before the quiet-hour rows are set.
        list.performItemClick(null, 1, 1);
        pickHour(list, 2, 21);
        pickHour(list, 3, 6);
        // Quiet hours are stored as strings under the keys the push service reads.
        assertEquals("21", prefs.getString("do_not_beep_from", null));
        assertEquals("6", prefs.getString("do_not_beep_till", null));

        list.performItemClick(null, 6, 6);
        // The rate row opens the store page built from the app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        list.performItemClick(null, 7, 7);
        // The feedback row starts an intent that wraps the mail intent in EXTRA_INTENT, as a
        // chooser intent does.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
        // activity resolves, so rating again fails and the toast appears instead.
        shadowOf(app).checkActivities(true);
        list.performItemClick(null, 6, 6);
        // The expected text starts with a space, as the activity writes it.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOut() {
        TestSupport.freshServer();
        ZApplication app = (ZApplication) RuntimeEnvironment.getApplication();
        app.getUser().loginUser(TestSupport.register("anna"));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The GCM bean is taken from its generated singleton so the test can check its
        // registration after logging out.
        GCMBean gcm = GCMBean_.getInstance_(app);
        gcm.registerGCM();
        // Waits until the replacement server holds anna's push id, so the logout has a
        // registration to drop.
        TestSupport.await(() -> ReplacementServer.start().gcmId("anna") != null);
        Spinner spinner = (Spinner) main.findViewById(R.id.navigation_sp);
        spinner.setSelection(2);
        // Selecting spinner item 2 is confirmed by the fragment tagged "fragment-2" appearing.
        TestSupport.await(() -> main.getSupportFragmentManager().findFragmentByTag("fragment-2") != null);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 7, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, intent).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        Preference logout = fragment.findPreference("pref_logout");
        // The logout preference shows the logged-in login as its summary.
        assertEquals("anna", logout.getSummary());
        // Row 5 is log out in the order listed in settingsAreStoredAndLinksOpen.
        fragment.getListView().performItemClick(null, 5, 0);
        TestSupport.awaitFinishing(settings);
        assertFalse(app.getUser().isLogged());
        assertFalse(gcm.isRegistered());

        // Robolectric does not pass a finished activity's result back on its own, so the test
        // hands settings' result intent to main.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After logout the first drawer row reads "Log in".
        assertEquals("Log in", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.title)).getText().toString());
        assertEquals(3, spinner.getAdapter().getCount());
        TestSupport.await(() -> main.getSupportFragmentManager().findFragmentByTag("fragment-0") != null);
        shadowOf(Looper.getMainLooper()).idle();
        // main returns to spinner item 0 and the "fragment-2" fragment is gone.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment-2"));
    }
}

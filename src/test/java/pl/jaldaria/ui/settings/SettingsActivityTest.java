package pl.jaldaria.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jaldaria.TestSupport;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.main.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging out from the settings reached through the left drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void logOut() {
        TestSupport.freshServer();
        ZApplication app = (ZApplication) RuntimeEnvironment.getApplication();
        app.getUser().loginUser(TestSupport.register("anna"));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 7, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, intent).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        Preference logout = fragment.findPreference("pref_logout");
        assertEquals("anna", logout.getSummary());
        fragment.getListView().performItemClick(null, 5, 0);
        TestSupport.awaitFinishing(settings);
        assertFalse(app.getUser().isLogged());

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Log in", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.title)).getText().toString());
        assertEquals(3, ((Spinner) main.findViewById(R.id.navigation_sp)).getAdapter().getCount());
    }
}

/*
 * Builds the settings screen from a preference resource and wires click handlers for logout,
 * rate-us and feedback. Logout runs on a background thread: it calls unRegisterGCM, logs the user
 * out, then switches to the UI thread to hand a logout-marked intent to the host through
 * LoggedOutCallback. The callback is stored in onAttach only when the context implements the
 * interface, and it is cleared in onDetach. The two static helpers form a pair: getLogoutIntent
 * builds the result and isLogoutIntent lets the receiver recognise it.
 */
package pl.jaldaria.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.gcm.GCMBean;

@EFragment
public class SettingsFragment extends PreferenceFragment {

    private static final String PREF_LOGOUT = "pref_logout";
    private static final String PREF_RATE_US = "pref_rate_us";
    private static final String PREF_FEEDBACK = "pref_feedback";
    /**
     * Extra key read and written by both static helpers, so changing it here changes both ends
     * together.
     */
    private static final String LOGOUT = "log_out";

    @App
    protected ZApplication app;
    @Bean
    protected GCMBean gcmBean;

    public static Intent getLogoutIntent() {
        Intent logoutIntent = new Intent();
        logoutIntent.putExtra(LOGOUT, true);
        return logoutIntent;
    }

    /**
     * True only when the intent has extras holding this key set to true. A null intent, missing
     * extras, a missing key or a false value all give false.
     */
    public static boolean isLogoutIntent(Intent intent) {
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey(LOGOUT)
                && intent.getBooleanExtra(LOGOUT, false);
    }

    private LoggedOutCallback loggedOutCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        Preference logoutPref = findPreference(PREF_LOGOUT);
        // The summary shows the current user's login, so a user object must exist when the screen
        // is created.
        logoutPref.setSummary(app.getUser().getLogin());
        logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logOutFromGCM();
                // Returning false leaves the default preference click handling in place.
                return false;
            }
        });

        Preference rateUs = findPreference(PREF_RATE_US);
        rateUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launchMarket();
                return false;
            }
        });

        Preference preferenceEmail = findPreference(PREF_FEEDBACK);
        preferenceEmail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShareCompat.IntentBuilder.from(getActivity()).addEmailTo("feedback@mail.example").setType("message/rfc822").startChooser();
                return false;
            }
        });
    }

    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    @Background
    void logOutFromGCM() {
        // Unregistration comes before the local logout, and the UI-thread step runs only after
        // both.
        gcmBean.unRegisterGCM();
        app.getUser().logoutUser();
        finishWithLogoutResult();
    }

    @UiThread
    void finishWithLogoutResult() {
        // Null when the host doesn't implement the callback or the fragment was detached while the
        // background work ran; in that case nothing is finished.
        if (loggedOutCallback != null) {
            loggedOutCallback.setLogoutResultAndFinish(getLogoutIntent());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoggedOutCallback) {
            loggedOutCallback = (LoggedOutCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        loggedOutCallback = null;
    }

    interface LoggedOutCallback {
        void setLogoutResultAndFinish(@NonNull Intent data);
    }
}

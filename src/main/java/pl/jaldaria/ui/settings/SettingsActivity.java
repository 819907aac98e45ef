/*
 * Hosts the settings screen and receives the fragment's logout callback. It returns the logout
 * intent to the activity that started it as an OK result, then closes.
 */
package pl.jaldaria.ui.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;

@SuppressLint("Registered")
@EActivity(R.layout.preferencies_activity)
public class SettingsActivity extends BackAnalyticsAdsActivity implements SettingsFragment.LoggedOutCallback {

    @Override
    protected String getScreenName() {
        return "Ustawienia";
    }

    @UiThread
    @Override
    public void setLogoutResultAndFinish(@NonNull Intent data) {
        // The result is set before finish so that the caller gets RESULT_OK together with the
        // logout extra.
        setResult(RESULT_OK, data);
        finish();
    }
}

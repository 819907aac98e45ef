/*
 * Base for ad-showing activities that reports screen views. onStart sends the subclass's screen
 * name and onStop sends null, and both are final so subclasses cannot skip the reporting. Phones
 * are locked to portrait, while tablets keep free rotation.
 */
package pl.jaldaria.system.app.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.advertising.AdsActivity;
import pl.jaldaria.system.analytic.Analytic_;

@SuppressLint("Registered")
public abstract class AnalyticsAdsActivity extends AdsActivity {

    private Analytic_ analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // analytic is set here, so analyzeScreen and analyzeEvent need onCreate to have run first.
        analytic = Analytic_.getInstance_(this);

        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    final protected void onStart() {
        super.onStart();
        analyzeScreen(getScreenName());
    }

    @Override
    final protected void onStop() {
        super.onStop();
        analyzeScreen(null);
    }


    protected void analyzeScreen(String screenName) {
        analytic.sendScreen(screenName);
    }

    protected void analyzeEvent(String category, String action, String label) {
        analytic.sendEvent(category, action, label);
    }

    protected abstract String getScreenName();
}

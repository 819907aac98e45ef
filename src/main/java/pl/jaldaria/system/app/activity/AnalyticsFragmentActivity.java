/*
 * Reports screen views for fragment-hosting activities. The final onStart sends getScreenName()
 * and the final onStop sends null, so each visible period of the screen is bracketed by two calls.
 * Phones are held in portrait; devices whose is_tablet resource is true may rotate.
 */
package pl.jaldaria.system.app.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.analytic.Analytic_;

@SuppressLint("Registered")
public abstract class AnalyticsFragmentActivity extends FragmentActivity {

    private Analytic_ analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses may call analyzeEvent once super.onCreate has returned, because the tracker
        // is fetched here.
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

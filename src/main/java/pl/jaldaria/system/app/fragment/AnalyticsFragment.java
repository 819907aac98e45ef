/*
 * Support-library fragment base with the same screen reporting. getScreenName() is sent in onStart
 * and null in onStop, and the tracker comes from the activity passed to onAttach.
 */
package pl.jaldaria.system.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import pl.jaldaria.system.analytic.Analytic_;

@SuppressLint("Registered")
public abstract class AnalyticsFragment extends Fragment {

    private Analytic_ analytic;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Until onAttach runs the tracker is null, so the analyze methods must only be called on
        // an attached fragment.
        analytic = Analytic_.getInstance_(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        analyzeScreen(getScreenName());
    }


    @Override
    public void onStop() {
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

/*
 * Dialog fragment base that reports its screen name when started and null when stopped. It uses
 * the tracker it fetches from the host activity on attach.
 */
package pl.jaldaria.system.app.fragment;

import android.app.Activity;

import com.avast.android.dialogs.core.BaseDialogFragment;

import pl.jaldaria.system.analytic.Analytic_;

public abstract class AnalyticsDialogFragment extends BaseDialogFragment {

    private Analytic_ analytic;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The tracker is null until this runs, so analyzeScreen and analyzeEvent need the fragment
        // to be attached first.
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

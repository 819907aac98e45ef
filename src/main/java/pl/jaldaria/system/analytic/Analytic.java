package pl.jaldaria.system.analytic;

import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.EBean;

/**
 * Stand-in for the analytics tracker, whose service isn't rebuilt here: it only logs screens and
 * events.
 */
@EBean
public class Analytic {

    /**
     * A null screen name means no screen is shown.
     */
    public void sendScreen(String screenName) {
        Logger.d("screen: %s", screenName);
    }

    public void sendEvent(String category, String action, String label) {
        Logger.d("event: %s / %s / %s", category, action, label);
    }
}

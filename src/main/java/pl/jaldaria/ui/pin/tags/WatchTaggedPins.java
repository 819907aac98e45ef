/*
 * Shows the pins that carry one tag, given by the tagName extra. An empty or missing tag closes
 * the screen at once. Otherwise the action bar gets the tag in its title and a PinsFragment for
 * that tag fills the container.
 */
package pl.jaldaria.ui.pin.tags;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.ui.pin.list.PinsFragment;

@SuppressLint("Registered")
@EActivity(R.layout.activity_watch_tag)
public class WatchTaggedPins extends BackAnalyticsAdsActivity {
    private static final String FRAGMENT = "fragment";

    @Extra
    protected String tagName;

    @AfterViews
    protected void start() {
        if (TextUtils.isEmpty(tagName)) {
            onBackPressed();
        } else {
            getSupportActionBar().setTitle(getString(R.string.watch_tag_format, tagName));
            //add fragment
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            // The fragment is only added when the container is empty, so a fragment the system
            // restored after recreation is not replaced by a second copy.
            if (fragment == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, PinsFragment.showPinsWithTag(tagName), FRAGMENT).commit();
            }
        }
    }

    @Override
    protected String getScreenName() {
        // The tag name goes into the analytics screen name, so each tag is reported separately.
        return "Podgląd Tagu |" + tagName;
    }
}

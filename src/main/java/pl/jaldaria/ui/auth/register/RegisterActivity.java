/*
 * Runs the first registration step. Once views are bound, it shows the up arrow and puts the
 * pin-choosing fragment into the container. When that fragment reports through the listener
 * callback that choosing is finished, it opens step two with the chosen pin ids.
 */
package pl.jaldaria.ui.auth.register;

import android.annotation.SuppressLint;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.ui.auth.register.list.RegisterStep1Fragment;
import pl.jaldaria.ui.auth.register.list.RegisterStep1Fragment_;

@EActivity(R.layout.activity_register)
@SuppressLint("Registered")
public class RegisterActivity
        extends BackAnalyticsAdsActivity
        implements RegisterStep1Fragment.PinsChosenListener {

    @ViewById
    FrameLayout container;

    @AfterViews
    void after() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // replace rather than add, so the container holds only this one fragment after the
        // transaction commits.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), new RegisterStep1Fragment_()).commit();
    }

    @Override
    protected String getScreenName() {
        return "Rejestracja";
    }

    @Override
    public void choosingPinsFinished(ArrayList<Long> selectedPinIds) {
        // The ids travel as an intent extra. The count is not checked here; step two closes itself
        // when there are fewer than five.
        RegisterStep2Activity_.intent(this).chosenIds(selectedPinIds).start();
    }
}

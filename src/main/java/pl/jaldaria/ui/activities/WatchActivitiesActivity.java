package pl.jaldaria.ui.activities;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

import pl.jaldaria.api.response.counters.TotalActivitiesResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.ui.activities.comments.CommentActivitiesFragment_;
import pl.jaldaria.ui.activities.follows.FollowsActivitiesFragment_;
import pl.jaldaria.ui.activities.likes.LikesActivitiesFragment_;
import pl.jaldaria.ui.activities.repins.RepinActivitiesFragment_;
import pl.jaldaria.utils.Device;

import retrofit.RetrofitError;

/**
 * Shows the four activity tabs in a toolbar spinner whose titles carry unread counts. Picking a
 * tab swaps in that tab's fragment.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_watch_activities)
public class WatchActivitiesActivity extends BackAnalyticsAdsActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    @App
    ZApplication app;
    @ViewById(R.id.content_view)
    protected FrameLayout content;
    @ViewById(R.id.content_manager_ll)
    protected CMLayout contentManager;
    @ViewById
    Toolbar main_toolbar;
    @ViewById
    Spinner navigation_sp;
    @ViewById
    ImageView user_avatar_iv;
    @StringArrayRes(R.array.activities_tabs_navigation)
    String[] navigationTabs;
    @Extra
    int activityTabPosition = 0;

    @AfterViews
    void afterView() {
        contentManager.setContent(content);

        // finish() does not leave this method, so the rest of the setup still runs after it.
        if (!app.isLoggedWithToast()) {
            finish();
        }

        if (app.getUser().hasAvatar()) {
            Picasso.with(this)
                    .load(app.getUser().getAvatar())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.ic_user_avatar)
                    .placeholder(R.drawable.ic_user_avatar)
                    .into(user_avatar_iv);
        }
        setSupportActionBar(main_toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        startLoading();
    }

    /**
     * When offline, this shows the error view with a retry button; that button's click comes back
     * here through onClick.
     */
    private void startLoading() {
        contentManager.showProgressBar();
        if (Device.isOnline(this)) {
            loadTotal();
        } else {
            contentManager.showErrorWithButton(getString(R.string.alert_connection_problems), this);
        }
    }

    @Background
    void loadTotal() {
        // Stays null when the request fails, and generateTabs turns null into the error view.
        ActivitiesCounter activitiesCounter = null;
        try {
            TotalActivitiesResponse totalResponse = app.getServer().getTotalActivitiesCounters();
            activitiesCounter = new ActivitiesCounter(totalResponse.getLikes(), totalResponse.getComments(),
                    totalResponse.getFollows(), totalResponse.getRepins());
        } catch (RetrofitError e) {
            Logger.e(e, "load counters error");
        }

        String[] formatedTitles = null;
        if (activitiesCounter != null) {
            int[] counters = activitiesCounter.getCountersInArray();
            // Each title is a format pattern filled with the count at the same index, and the
            // injected array is overwritten in place. There must be no more tabs than the four
            // counters.
            formatedTitles = navigationTabs;
            for (int i = 0; i < formatedTitles.length; i++) {
                formatedTitles[i] = String.format(formatedTitles[i], counters[i]);
            }
        }
        generateTabs(formatedTitles);
    }

    @UiThread
    void generateTabs(String[] formatedTitles) {
        if (formatedTitles != null) {
            ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_item, formatedTitles);
            mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            navigation_sp.setAdapter(mSpinnerAdapter);
            navigation_sp.setOnItemSelectedListener(this);
            // The spinner reports this selection through onItemSelected, which loads the fragment.
            // activityTabPosition comes from the extra and defaults to the first tab.
            navigation_sp.setSelection(activityTabPosition);
            if (contentManager.isPbVisible()) {
                contentManager.hideProgressBar();
            }
        } else {
            // The retry button calls onClick, which restarts the whole load.
            contentManager.showErrorWithButton(null, this);
        }
    }

    /**
     * A fragment already attached under this position's tag is kept, so reselecting the current
     * tab neither replaces it nor sends another screen view.
     */
    private void switchFragment(int position) {
        String tag = "FRAGMENT_" + position;
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (currentFragment == null) {
            // Likes is the fallback, covering position 0 and any position outside 1–3.
            currentFragment = new LikesActivitiesFragment_();
            switch (position) {
                case 1:
                    currentFragment = new CommentActivitiesFragment_();
                    break;
                case 2:
                    currentFragment = new RepinActivitiesFragment_();
                    break;
                case 3:
                    currentFragment = new FollowsActivitiesFragment_();
                    break;
                case 0:
                default:
                    break;
            }

            sendScreen(position);
            getSupportFragmentManager().beginTransaction()
                    .replace(content.getId(), currentFragment, tag).commit();
        }
    }

    @Override
    protected String getScreenName() {
        return "Aktywności";
    }

    /**
     * Positions outside 0–3 send no screen view.
     */
    private void sendScreen(int position) {
        switch (position) {
            case 0:
                analyzeScreen(getScreenName() + "|Polubienia");
                break;
            case 1:
                analyzeScreen(getScreenName() + "|Komentarze");
                break;
            case 2:
                analyzeScreen(getScreenName() + "|Przypięcia");
                break;
            case 3:
                analyzeScreen(getScreenName() + "|Obserwowania");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        startLoading();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switchFragment(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}

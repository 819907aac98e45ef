/*
 * Shows the main screen, where a toolbar spinner selects which pin list fills the container, with
 * a left menu drawer and a right tags drawer beside it. firstLoad sets the toolbar, fills the
 * spinner from the logged-in or logged-out string array, wires the drawer toggle and loads the
 * fragment at currentFragmentPosition, which survives recreation as instance state. Spinner
 * selections and authentication changes go through switchFragment, which tags each fragment by
 * position and skips the work when that tag already exists unless forced. Opening either drawer
 * closes the other, and back closes both and cancels ads before the default back handling.
 */
package pl.jaldaria.ui.main;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.advertising.AdsService_;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.AnalyticsAdsActivity;
import pl.jaldaria.ui.auth.LogoutDialog;
import pl.jaldaria.ui.main.left.LeftMenuFragment;
import pl.jaldaria.ui.main.right.RightMenuFragment;
import pl.jaldaria.ui.pin.list.PinsFragment;
import pl.jaldaria.utils.Device;

@SuppressLint("Registered")
@EActivity(R.layout.activity_omain)
@OptionsMenu(R.menu.main)
public class MainActivity extends AnalyticsAdsActivity implements LeftMenuFragment.LeftMenuChangesListener, LogoutDialog.LogOutListener, AdapterView.OnItemSelectedListener {
    @App
    ZApplication app;

    @FragmentById(R.id.left_drawer)
    LeftMenuFragment mLeftMenuFragment;
    @FragmentById(R.id.right_drawer)
    RightMenuFragment mRightMenuFragment;

    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @ViewById(R.id.main_toolbar)
    Toolbar main_toolbar;

    @ViewById(R.id.navigation_sp)
    Spinner navigation_sp;

    @ViewById(R.id.left_drawer)
    View leftDrawer;

    @ViewById(R.id.right_drawer)
    View rightDrawer;

    /**
     * When the starting intent sets this, firstLoad shows the logout alert.
     */
    @Extra
    boolean wrongAuth = false;

    @ColorRes(R.color.light_transparent)
    protected int lightTransparent;

    /**
     * Restored after recreation, so firstLoad and the spinner selection return to the same list.
     */
    @InstanceState
    int currentFragmentPosition = 0;

    private static final String FRAGMENT_TAG = "fragment-";

    private ActionBarDrawerToggle mDrawerToggle;

    @AfterViews
    void firstLoad() {
        setSupportActionBar(main_toolbar);
        restoreActionBar();
        setUpDrawer();
        // Not forced: after recreation the fragment manager may already hold the fragment for this
        // tag, and it is then kept rather than rebuilt.
        switchFragment(currentFragmentPosition, false);
        if (Device.isFinishActivitiesOptionEnabled(this)) {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setMessage(R.string.disable_developer_option).show();
        }

        if (wrongAuth) {
            LogoutDialog.showAlert(getSupportFragmentManager());
        }
    }

    /**
     * Positions map to MainSpinnerItems by ordinal, so the enum order must match the spinner array
     * order; a position outside the enum throws. With force false, an existing fragment under the
     * tag is left as it is; with force true, a fresh one replaces it. Each new fragment also
     * reports its screen through analyzeScreen.
     */
    private void switchFragment(final int itemPosition, boolean force) {
        String fragmentTag = FRAGMENT_TAG + itemPosition;
        Fragment newFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (newFragment == null || force) {
            currentFragmentPosition = itemPosition;
            MainSpinnerItems menuItem = MainSpinnerItems.values()[itemPosition];
            switch (menuItem) {
                case NEWEST:
                    analyzeScreen("Zszywki|Najnowsze");
                    newFragment = PinsFragment.showNewestPins();
                    break;
                case VIDEO:
                    analyzeScreen("Zszywki|Video");
                    newFragment = PinsFragment.showVideoPins();
                    break;
                case MINE:
                    analyzeScreen("Zszywki|Moje");
                    newFragment = PinsFragment.showLoggedUserPins();
                    break;
                case OBSERVED:
                    analyzeScreen("Zszywki|Obserwowane");
                    newFragment = PinsFragment.showLoggedUserObservedPins();
                    break;
                case LIKED:
                    analyzeScreen("Zszywki|Ulubione");
                    newFragment = PinsFragment.showLoggedUserLikedPins();
                    break;
                // POPULAR and any unmatched value share this branch.
                case POPULAR:
                default:
                    analyzeScreen("Zszywki|Popularne");
                    newFragment = PinsFragment.showPopularPins();
                    break;
            }
            // replace removes whatever fragment the container held, so only the fragment on screen
            // keeps a findable tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment, fragmentTag).commit();
        }

    }

    void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        ArrayAdapter<?> mSpinnerAdapter;
        // Logged-in and logged-out users get different string arrays, which is why
        // restoreActionBar runs again when authentication changes.
        if (app.getUser().isLogged()) {
            mSpinnerAdapter = new ArrayAdapter<Object>(this, R.layout.spinner_item, android.R.id.text1, this.getResources().getStringArray(R.array.spinner_logged_navigation));
        } else {
            mSpinnerAdapter = new ArrayAdapter<Object>(this, R.layout.spinner_item, android.R.id.text1, this.getResources().getStringArray(R.array.spinner_navigation));
        }
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        navigation_sp.setAdapter(mSpinnerAdapter);
        navigation_sp.setOnItemSelectedListener(this);
        // Selecting the saved position keeps the spinner text in line with the restored fragment.
        navigation_sp.setSelection(currentFragmentPosition);
    }

    @OptionsItem(R.id.action_zwroczki)
    protected void showTags() {
        syncToggleRight();
    }

    @Override
    public void authenticationChanged() {
        currentFragmentPosition = 0;
        restoreActionBar();
        // The spinner is set to position 0 first, so its callback doesn't switch back to the old
        // item. Forced, because the existing "fragment-0" would otherwise survive the login change.
        switchFragment(0, true);
    }

    @Override
    protected String getScreenName() {
        return "Main";
    }


    @Override
    public void onBackPressed() {
        closeLeft();
        closeRight();
        // Ads are cancelled through AdsService before the default back handling runs.
        AdsService_.intent(this).cancelAds().start();
        super.onBackPressed();
    }

    @Override
    public void logOutPressed() {
        // Resets to position 0 with a spinner rebuilt for the current login state, then refreshes
        // the left menu.
        authenticationChanged();
        mLeftMenuFragment.updateAdapter();
    }


    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
        String fragmentTag = FRAGMENT_TAG + position;
        closeLeft();
        closeRight();
        // Drawers close on every selection, including a reselect of the list already shown, which
        // loads nothing.
        if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            switchFragment(position, false);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }

    /**
     * Toggles the right drawer, closing the left one first so that only one is open.
     */
    public void syncToggleRight() {
        if (mDrawerLayout.isDrawerOpen(rightDrawer)) {
            closeRight();
        } else {
            closeLeft();
            mDrawerLayout.openDrawer(rightDrawer);
        }
    }

    private void closeRight() {
        if (mDrawerLayout.isDrawerOpen(rightDrawer)) {
            mDrawerLayout.closeDrawer(rightDrawer);
        }
    }

    private void closeLeft() {
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        }
    }

    public void setUpDrawer() {
        mDrawerLayout.setScrimColor(lightTransparent);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The right drawer is kept apart from the toggle: opening it starts the RightMenuFragment
        // loader and skips the toggle's own callback, and its slides are not passed on, so the
        // toolbar indicator follows only the left drawer. Opening the left drawer refreshes the
        // left menu adapter.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView.getId() == rightDrawer.getId()) {
                    closeLeft();
                    mRightMenuFragment.startLoader();
                } else {
                    closeRight();
                    mLeftMenuFragment.updateAdapter();
                    super.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                if (drawerView.getId() != rightDrawer.getId()) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            }
        };
        // Posted to the drawer layout's queue, so the indicator is synced after this setup returns
        // rather than during it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (mDrawerToggle != null) {
            // The null check covers a configuration change that arrives before setUpDrawer has
            // created the toggle.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toggle consumes the home button to open or close the left drawer, and a right drawer
        // left open at that moment is closed too.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            if (mDrawerLayout.isDrawerOpen(rightDrawer)) {
                closeRight();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}

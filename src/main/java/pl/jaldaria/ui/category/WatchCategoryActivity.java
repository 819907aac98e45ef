/*
 * Lists the pins of one category passed as an extra, either popular only or switchable between two
 * sort orders. With showOnlyPopular the toolbar shows the category title and fragment 0 is loaded
 * at once. Otherwise a spinner built by PopularOrNewAdapter replaces the title, and each selection
 * calls switchFragment with its position. A missing category closes the activity. Fragments are
 * tagged by position, so reselecting the item already shown does not reload it.
 */
package pl.jaldaria.ui.category;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.activity.AnalyticsAdsActivity;
import pl.jaldaria.ui.category.list.Category;
import pl.jaldaria.ui.pin.list.PinsFragment;

@SuppressLint("Registered")
@EActivity(R.layout.activity_owatch_category)
public class WatchCategoryActivity extends AnalyticsAdsActivity implements AdapterView.OnItemSelectedListener {

	@Extra
	Category category;

	@Extra
	boolean showOnlyPopular = false;

	@ViewById
	Toolbar main_toolbar;

    @ViewById
    Spinner navigation_sp;

    private static final String FRAGMENT_TAG = "fragment-";

	@AfterViews
	void start() {
		setSupportActionBar(main_toolbar);
        ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Both branches need a category; in the spinner branch no fragment is loaded here, it
		// comes from onItemSelected.
		if (showOnlyPopular && category != null) {
            actionBar.setTitle(category.title);
            switchFragment(0);
        } else if (category != null) {
            actionBar.setTitle(null);
            PopularOrNewAdapter spinnerAdapter = new PopularOrNewAdapter(this, category.title);
            navigation_sp.setAdapter(spinnerAdapter);
            navigation_sp.setOnItemSelectedListener(this);
		} else {
			finish();
		}
	}

    @UiThread
    void switchFragment(int itemPosition) {
        String fragmentTag = FRAGMENT_TAG + itemPosition;
        if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            Fragment newFragment;
            // Position 0 asks getArgument(true), the list getScreenName labels popular; any other
            // position asks getArgument(false).
            if (itemPosition == 0) {
                newFragment = PinsFragment.showPinsFromCategory(category.getArgument(true));
            } else {
                newFragment = PinsFragment.showPinsFromCategory(category.getArgument(false));
            }
            // commitAllowingStateLoss lets the replace go through even if the activity state was
            // already saved by the time this UI-thread call runs.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment, fragmentTag).commitAllowingStateLoss();
        }
    }

	@OptionsItem(android.R.id.home)
	void home() {
		onBackPressed();
	}

	@Override
	protected String getScreenName() {
        String sortType;
        // Position 0 or the popular-only mode reports the popular title; for example, the spinner
        // at position 1 gives the category title followed by the newest string.
        if(showOnlyPopular || navigation_sp.getSelectedItemPosition() == 0){
            sortType = getString(R.string.title_popular);
        } else {
            sortType = getString(R.string.title_newest);
        }
		return "Podgląd Kategorji |"+category.title+"|"+sortType;
	}

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        switchFragment(position);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }
}

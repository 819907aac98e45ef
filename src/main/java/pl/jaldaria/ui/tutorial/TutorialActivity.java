/*
 * Runs a five-page tutorial in a ViewPager, each page a TutorialFragment built with its index.
 * Selecting a page swaps the buttons: pages 0 to 2 show next_button, while pages 3 and 4 show
 * got_it_button with different labels. On page 3 that button advances one page. On page 4 it
 * records that the tutorial was learned, starts the main screen with wrongAuth passed through, and
 * finishes. A long press in a fragment can jump straight to page 3 through the listener interface.
 */
package pl.jaldaria.ui.tutorial;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.activity.AnalyticsFragmentActivity;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.utils.ZPreferences;

@EActivity(R.layout.activity_tutorial)
@SuppressLint("Registered")
public class TutorialActivity extends AnalyticsFragmentActivity implements TutorialFragment.TutorialLongPressListener, ViewPager.OnPageChangeListener {

    @ViewById
    protected ViewPager pager;

    @ViewById
    protected Button next_button;

    @ViewById
    protected Button got_it_button;

    /**
     * Passed unchanged to MainActivity_ when the tutorial is completed.
     */
    @Extra
    protected boolean wrongAuth = false;

    @AfterViews
    protected void afterViews() {
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
    }

    @Click
    protected void next_button() {
        int item = pager.getCurrentItem();
        if (pager.getAdapter() != null) {
            // Moves forward with animation but never past the last page: from item 2 it goes to 3,
            // and from item 4 of 5 it stays on 4.
            pager.setCurrentItem(item + 1 < pager.getAdapter().getCount() ? item + 1 : item, true);
        }
    }

    @Click
    protected void got_it_button() {
        int item = pager.getCurrentItem();
        // Other pages do nothing here; setBtnToNext keeps this button hidden on them.
        switch (item) {
            case 3:
                next_button();
                break;
            case 4:
                // Marks the tutorial as learned, then replaces this activity with the main screen.
                ZPreferences.setTutorialLearned(this);
                MainActivity_.intent(this).wrongAuth(wrongAuth).start();
                finish();
                break;
        }
    }

    @Override
    public void tutorialLngPress() {
        // Jumps to page 3 without animation, skipping any pages in between.
        pager.setCurrentItem(3, false);
    }

    @Override
    public void onBackPressed() {
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialFragment_.builder().tutorialPosition(position).build();
        }

        @Override
        public int getCount() {
            // Must match the page indexes 3 and 4 used by the button logic here and by
            // TutorialFragment.
            return 5;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Logs each page as its own screen, e.g. Tutorial|pozycja=2 for the third page.
        analyzeScreen("Tutorial|pozycja=" + position);

        switch (position) {
            case 3:
                got_it_button.setText(R.string.try_btn);
                setBtnToNext(true);
                break;
            case 4:
                got_it_button.setText(R.string.got_it_btn);
                setBtnToNext(true);
                break;
            default:
                setBtnToNext(false);
        }
    }

    private void setBtnToNext(boolean alt) {
        // When alt is true, next_button is hidden and got_it_button shown; when false, the
        // reverse, so exactly one of them is visible.
        next_button.setVisibility(alt ? View.GONE : View.VISIBLE);
        got_it_button.setVisibility(alt ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected String getScreenName() {
        return "Tutorial";
    }
}

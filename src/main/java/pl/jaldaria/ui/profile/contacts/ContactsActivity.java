/*
 * Shows a swipeable pager with one tab per ContactType. Each tab is a ContactsFragment that gets
 * the tab index as its openedTab argument. After the views are injected, afterViews sets the
 * adapter, registers the activity as the page listener and hands the pager to the sliding tab
 * strip. The share menu item records an analytics event and then opens the system share chooser
 * with a plain-text invitation message.
 */
package pl.jaldaria.ui.profile.contacts;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.utils.views.SlidingTabLayout;

@SuppressLint("Registered")
@EActivity(R.layout.activity_contacts)
@OptionsMenu(R.menu.share_menu)
public class ContactsActivity extends BackAnalyticsAdsActivity implements ViewPager.OnPageChangeListener {

    @ViewById(R.id.pager)
    protected ViewPager pager;
    @ViewById(R.id.indicator)
    protected SlidingTabLayout indicator;

    @OptionsItem(R.id.action_share)
    void action_share() {
        // The event is logged before the chooser opens, so it is recorded whatever the user then
        // picks or cancels.
        analyzeEvent("invite", "przycisk", "contact");
        ShareCompat.IntentBuilder.from(this)
                .setText(getString(R.string.invite_message))
                .setType("text/plain")
                .startChooser();
    }

    @AfterViews
    void afterViews() {
        TabAdapter pagerAdapter = new TabAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        indicator.setViewPager(pager);

    }

    @Override
    protected String getScreenName() {
        return "Kontakty";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Page count and titles come from ContactType.values(), so each position equals an enum
     * ordinal and adding a constant adds a tab.
     */
    private class TabAdapter extends FragmentStatePagerAdapter {

        public TabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment. The state pager adapter can destroy and rebuild
            // pages, so the tab index is passed as a fragment argument and not kept anywhere else.
            return ContactsFragment_
                    .builder().openedTab(position)
                    .build();
        }

        @Override
        public int getCount() {
            return ContactType.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(ContactType.values()[position].stringResource);
        }
    }

}

/*
 * Supplies the search pager's fragments for one query: position 0 shows pins by tag, 2 shows
 * boards, 3 shows profiles, and any other position shows pins searched by title. Titles and the
 * page count both come from the tabs array, so the number of tabs decides how many positions
 * exist.
 */
package pl.jaldaria.ui.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import pl.jaldaria.ui.board.list.BoardsFragment;
import pl.jaldaria.ui.pin.list.PinsFragment;
import pl.jaldaria.ui.profile.list.ProfilesFragment;

class SearchTabsAdapter extends FragmentStatePagerAdapter {
    private final String[] tabs;
    private final String query;

    public SearchTabsAdapter(FragmentManager fm, String query, String[] tabs) {
        super(fm);
        this.query = query;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PinsFragment.showSearchedPinsWithTag(query);
            case 2:
                return BoardsFragment.getBoardsFromSearch(query);
            case 3:
                return ProfilesFragment.profilesFromSearch(query);
        }

        // Position 1 and any position beyond 3 fall through to the title search.
        return PinsFragment.showSearchedByTitlePins(query);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getCount equals tabs.length, so the modulo only matters if a position outside that range
        // is asked for.
        return tabs[position % tabs.length];
    }

    @Override
    public int getCount() {
        return tabs.length;
    }
}

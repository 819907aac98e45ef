/*
 * Opens one list screen for a profile. The login becomes the action bar title and is passed to the
 * fragment. counterId, the view id of the header counter that was tapped, chooses which fragment
 * is shown.
 */
package pl.jaldaria.ui.profile.watch;

import android.annotation.SuppressLint;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.ui.board.list.BoardsFragment;
import pl.jaldaria.ui.pin.list.PinsFragment;

/**
 * Shows one list of a profile: its boards, followed boards or liked pins, chosen by the header
 * counter that was tapped.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_watch_tag)
public class WatchProfileListActivity extends BackAnalyticsAdsActivity {

    @Extra
    protected String login;

    @Extra
    protected int counterId;

    @AfterViews
    protected void start() {
        getSupportActionBar().setTitle(login);
        // The fragment is added only when the container is empty, so a recreated activity whose
        // fragment was already restored does not get a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // Any counterId other than the two board counter ids opens liked pins.
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    counterId == R.id.profile_boards_tv ? BoardsFragment.getBoardsFromProfile(login)
                            : counterId == R.id.profile_following_boards_tv ? BoardsFragment.getObservedBoardsFromProfile(login)
                            : PinsFragment.showLikedPinsOf(login)).commit();
        }
    }

    @Override
    protected String getScreenName() {
        return "Listy profilu|" + login;
    }
}

package pl.jaldaria.ui.main.left;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.activities.WatchActivitiesActivity_;
import pl.jaldaria.ui.auth.login.LoginActivity;
import pl.jaldaria.ui.auth.login.LoginActivity_;
import pl.jaldaria.ui.main.creator.CreatorActivity_;
import pl.jaldaria.ui.profile.actions.ProfileAction;
import pl.jaldaria.ui.profile.contacts.ContactsActivity_;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;
import pl.jaldaria.ui.settings.SettingsActivity_;
import pl.jaldaria.ui.settings.SettingsFragment;

@EFragment
public class LeftMenuFragment extends Fragment {

    /**
     * Request code for settings. Its result is checked for a logout.
     */
    private static final int REFRESH_REQUEST = 176;

    @App
    protected ZApplication app;

    @Bean
    protected LeftMenuAdapter leftMenuAdapter;

    private LeftMenuChangesListener callback;

    private ListView left_drawer_lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        left_drawer_lv = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);
        return left_drawer_lv;
    }

    @AfterViews
    void start() {
        left_drawer_lv.setAdapter(leftMenuAdapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result notifies the host of an authentication change, even for request codes not
        // listed below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LoginActivity.LOGIN_REQUEST://login action
                    updateAdapter();
                    break;
                case REFRESH_REQUEST: //logout action
                    // Settings can return OK without a logout. The menu is refreshed only for a
                    // logout.
                    if (SettingsFragment.isLogoutIntent(data)) {
                        updateAdapter();
                    }
                    break;
                default:
                    // nothing to do
            }
            if (callback != null) {
                callback.authenticationChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void updateAdapter() {
        // Posted through the list's message queue. The refresh itself then moves to a background
        // thread.
        left_drawer_lv.post(new Runnable() {
            @Override
            public void run() {
                leftMenuAdapter.refreshAdapter();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host does not have to implement the listener. Without it, authentication changes are
        // not reported.
        if (activity instanceof LeftMenuChangesListener) {
            callback = (LeftMenuChangesListener) activity;
        }
    }


    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @ItemClick(R.id.left_drawer_lv)
    public void onItemClick(int position) {
        // Positions follow the left_menu_navigation order and the icon order in LeftMenuAdapter.
        switch (position) {
            case 0:
                if (app.getUser().isLogged()) {
                    WatchProfileActivity_.intent(this).login(app.getUser().getLogin()).start();
                } else {
                    // The result comes back to onActivityResult under LOGIN_REQUEST.
                    LoginActivity_.intent(this).startForResult(LoginActivity.LOGIN_REQUEST);
                }
                break;
            case 1:
                //add = camera, gallery, boards
                CreatorActivity_.intent(this).start();
                break;
            case 2:
                //likes
                WatchActivitiesActivity_.intent(this).activityTabPosition(0).start();
                break;
            case 3:
                //comments
                WatchActivitiesActivity_.intent(this).activityTabPosition(1).start();
                break;
            case 4:
                //repins
                WatchActivitiesActivity_.intent(this).activityTabPosition(2).start();
                break;
            case 5:
                //observed
                WatchActivitiesActivity_.intent(this).activityTabPosition(3).start();
                break;
            case 6:
                //add friend
                ContactsActivity_.intent(this).start();
                break;
            case 7:
                //settings
                SettingsActivity_.intent(this).startForResult(REFRESH_REQUEST);
                break;
            default:
                //nothing to do
        }
    }

    @Receiver(actions = ProfileAction.Const.CHANGE_AVATAR_ACTION,
            local = true)
    @SuppressWarnings("unused")
    protected void changeAvatarReceived(Intent intent) {
        ProfileAction action = ProfileAction.findAction(intent);
        // Redrawing reloads the avatar from the current user. Intents without a recognised
        // ProfileAction are ignored.
        if (action != null) {
            leftMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counters are fetched again on every resume.
        updateAdapter();
    }

    public interface LeftMenuChangesListener {
        void authenticationChanged();
    }
}

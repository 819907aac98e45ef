/*
 * Lists the device's contacts for one tab: either the ones the server reports as registered, or
 * the ones that can still be invited. settingAdapter runs after view injection, picks the mode by
 * comparing openedTab with REGISTERED's ordinal, and starts syncContacts on a background thread.
 * syncContacts reads the phone contacts, sends their emails to the server's checkContacts call,
 * and passes the result to one of two UI-thread methods. Those methods either fill the list or
 * show an empty or error state through the content manager. The background and UI methods are
 * marked to be ignored once the fragment is detached.
 */
package pl.jaldaria.ui.profile.contacts;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.profile.contacts.CheckedContactsResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.fragment.AnalyticsFragment;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.ui.profile.list.FollowingProfileModel;
import pl.jaldaria.ui.profile.list.FollowingProfilesAdapter;
import pl.jaldaria.ui.profile.list.FollowingProfilesAdapter_;

import retrofit.RetrofitError;

@EFragment(R.layout.view_cm_with_list)
public class ContactsFragment extends AnalyticsFragment {

    @ViewById(R.id.content_view)
    protected ListView listView;
    @ViewById(R.id.content_manager_ll)
    protected CMLayout contentManager;
    @App
    protected ZApplication app;

    @FragmentArg
    protected int openedTab;

    @AfterViews
    void settingAdapter() {
        contentManager.setContent(listView);

        // Any tab index other than REGISTERED's ordinal, including an unexpected one, falls into
        // the invite mode.
        if (openedTab == ContactType.REGISTERED.ordinal()) {
            syncContacts(true);
        } else {
            syncContacts(false);
        }
    }

    @Background
    @IgnoredWhenDetached
    void syncContacts(boolean showJaldariaUsers) {
        ArrayList<PhoneContact> phoneContacts = PhoneContact.getPhoneContacts(getActivity());
        // An empty contact list, whether from no readable cursor or no contact with an email,
        // skips the server and shows the no-results text.
        if (phoneContacts.size() > 0) {
            HashMap<String, String> requestEmailsMap = new HashMap<>();
            for (int i = 0; i < phoneContacts.size(); i++) {
                // Emails become indexed form keys. For example, three contacts give emails[0],
                // emails[1] and emails[2], matching their list positions.
                requestEmailsMap.put(String.format("emails[%d]", i), phoneContacts.get(i).email);
            }
            try {
                // This network call blocks the current thread. Any RetrofitError it throws ends in
                // the catch below instead of a list.
                CheckedContactsResponse checkedContactsResponse = app.getServer().checkContacts(requestEmailsMap);
                if (showJaldariaUsers) {
                    generateJaldariaUsersList(JaldariaUserModel.convertFromJsonIntoFollowingModelList(checkedContactsResponse.data));
                } else {
                    // getEmailsOnly also clears checkedContactsResponse.data, so that list is
                    // empty after this call.
                    String[] jaldariaUserEmails = JaldariaUserModel.getEmailsOnly(checkedContactsResponse.data);
                    ArrayList<PhoneContact> filteredPhoneContacts = new ArrayList<>();
                    // keep only contacts whose email is not registered
                    for (PhoneContact phoneContact : phoneContacts) {
                        boolean registered = false;
                        for (String jaldariaUserEmail : jaldariaUserEmails) {
                            if (jaldariaUserEmail.equalsIgnoreCase(phoneContact.email)) {
                                registered = true;
                                break;
                            }
                        }
                        if (!registered && !filteredPhoneContacts.contains(phoneContact))
                            filteredPhoneContacts.add(phoneContact);
                    }
                    generateListOfPhoneContacts(filteredPhoneContacts);
                }
            } catch (RetrofitError e) {
                e.printStackTrace();
                contentManager.showErrorText(null);
            }
        } else contentManager.showErrorText(getString(R.string.error_no_results));
    }

    /**
     * A null list shows the common error and an empty one shows the empty message. Only a
     * non-empty list gets an adapter and hides the progress bar.
     */
    @IgnoredWhenDetached
    @UiThread
    void generateJaldariaUsersList(List<FollowingProfileModel> models) {
        if (models == null) contentManager.showCommonError();
        else if (models.size() > 0) {
            // A new adapter is built on every call, so a repeated sync replaces the list's
            // contents instead of adding to them.
            FollowingProfilesAdapter adapter = FollowingProfilesAdapter_.getInstance_(getActivity());
            adapter.add(models);
            listView.setAdapter(adapter);
            contentManager.hideProgressBar();
        } else contentManager.showCommonEmptyError();
    }

    @IgnoredWhenDetached
    @UiThread
    void generateListOfPhoneContacts(ArrayList<PhoneContact> models) {
        if (models == null) contentManager.showCommonError();
        else if (models.size() > 0) {
            PhoneContactsAdapter adapter = PhoneContactsAdapter_.getInstance_(getActivity());
            adapter.add(models);
            listView.setAdapter(adapter);
            contentManager.hideProgressBar();
        } else contentManager.showCommonEmptyError();
    }

    @Override
    protected String getScreenName() {
        // Uses the same ordinal test as settingAdapter, so the analytics name always matches the
        // mode that was loaded.
        return openedTab == ContactType.REGISTERED.ordinal() ? "Lista zarejestrowanych znajomych" : "Lista nie zarejestrowanych znajomych";
    }

}

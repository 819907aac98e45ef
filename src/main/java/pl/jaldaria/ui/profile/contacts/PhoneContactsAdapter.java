/*
 * Backs the invite list. Each row is a FollowingProfileView bound with the contact's name, its
 * photo URI, whether it was already invited, and a click listener that sends an invitation. A
 * click runs inviteProfile on a background thread, which calls the server. On success it records
 * the contact id and refreshes the list through notifyDataFromUI on the UI thread; on failure it
 * shows a toast. Click listeners and photo URIs are cached by row position, so they stay correct
 * only while row order is unchanged.
 */
package pl.jaldaria.ui.profile.contacts;

import android.net.Uri;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.profile.list.FollowingProfileView;
import pl.jaldaria.ui.profile.list.FollowingProfileView_;

import retrofit.RetrofitError;

@EBean
class PhoneContactsAdapter extends BaseAdapter {

    private final List<PhoneContact> phoneContacts = new ArrayList<>();
    private final SparseArrayCompat<View.OnClickListener> inviteProfileClicks = new SparseArrayCompat<>();
    /**
     * Default value for the listener lookup, used to tell a missing entry from a cached one.
     * getInviteClick never returns it to a row.
     */
    private final View.OnClickListener emptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private final SparseArrayCompat<Uri> avatarUris = new SparseArrayCompat<>();

    /**
     * Synchronized because inviteProfile adds to it from a background thread while getView reads
     * it on the UI thread. It holds contact ids, so every row of a contact with several emails
     * shows as invited once any one of them is invited.
     */
    private final Set<Long> invitedUsers = Collections.synchronizedSet(new HashSet<Long>());

    @App
    protected ZApplication app;

    @Override
    public int getCount() {
        return phoneContacts.size();
    }

    public void add(List<PhoneContact> models) {
        phoneContacts.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public PhoneContact getItem(int position) {
        return phoneContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FollowingProfileView profileView;
        // Reuses a recycled row when one is offered. The cast expects every row in this list to be
        // a FollowingProfileView.
        if (convertView == null) {
            profileView = FollowingProfileView_.build(parent.getContext());
        } else {
            profileView = (FollowingProfileView) convertView;
        }

        PhoneContact model = getItem(position);
        profileView.bindForInvite(model.name,
                getUri(position),
                invitedUsers.contains(model.id),
                getInviteClick(position));

        return profileView;
    }

    @Background
    protected void inviteProfile(int position) {
        PhoneContact item = getItem(position);

        try {
            SuccessResponse successResponse = app.getServer().inviteContact(item.email);
            if (successResponse.isSuccess()) {
                // The id is stored before the refresh is requested, so the rebuilt row reads the
                // contact as invited.
                invitedUsers.add(item.id);
                notifyDataFromUI();
            } else {
                app.getToaster().showMessage(successResponse.getError());
            }
        } catch (RetrofitError error) {
            Logger.e(error, "invite profile error");
            app.getToaster().showCommonError();
        }
    }

   @UiThread
   protected void notifyDataFromUI() {
      notifyDataSetChanged();
   }

    private View.OnClickListener getInviteClick(final int position) {
        View.OnClickListener onClickListener = inviteProfileClicks.get(position, emptyClick);
        // The listeners don't override equals, so this is an identity check that succeeds only for
        // the default returned for a missing position.
        if (onClickListener.equals(emptyClick)) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteProfile(position);
                }
            };
            inviteProfileClicks.put(position, onClickListener);
        }
        return onClickListener;
    }

    private Uri getUri(int position) {
        // Computed on the first request for a position and reused on later getView calls for that
        // position.
        Uri uri = avatarUris.get(position, null);
        if (uri == null) {
            uri = getItem(position).loadContactPhotoUri();
            avatarUris.put(position, uri);
        }
        return uri;
    }
}

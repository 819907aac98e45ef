/*
 * Backs a list of user rows. add appends models, and getView binds each one into a reused or new
 * FollowingProfileView with two listeners that capture that position's model. A follow tap runs
 * followProfile on a background thread, which asks the server and passes the answer to setFollowed
 * on the UI thread. setFollowed writes the model's followed field and redraws, so the button shows
 * what the server reported.
 */
package pl.jaldaria.ui.profile.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

import retrofit.RetrofitError;

/**
 * User rows that open the profile on click and follow or unfollow it with their button. add only
 * appends, so pages accumulate.
 */
@EBean
public class FollowingProfilesAdapter extends BaseAdapter {

    private final List<FollowingProfileModel> profiles = new ArrayList<>();

    @App
    protected ZApplication app;

    public void add(List<FollowingProfileModel> models) {
        profiles.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public FollowingProfileModel getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowingProfileView profileView;
        if (convertView == null) {
            profileView = FollowingProfileView_.build(parent.getContext());
        } else {
            // The cast relies on every view handed back for reuse having been built here, and this
            // adapter builds only FollowingProfileView rows.
            profileView = (FollowingProfileView) convertView;
        }

        // Each bind creates fresh listeners for this position's model, and binding again on reuse
        // replaces them, so a tap always acts on the user the row currently shows.
        final FollowingProfileModel profile = getItem(position);
        profileView.bind(profile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchProfileActivity_.intent(v.getContext()).login(profile.login).start();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followProfile(profile);
            }
        });
        return profileView;
    }

    /**
     * The server toggles the follow; the row shows the state it answers with.
     */
    @Background
    protected void followProfile(FollowingProfileModel profile) {
        // When either check fails no request is sent and the row keeps its current state.
        if (app.isOnlineWithToast() && app.isLoggedWithToast()) {
            try {
                setFollowed(profile, app.getServer().followProfile(profile.id).isFollowing());
            } catch (RetrofitError error) {
                // On an error the model is untouched, so the button keeps showing the previous
                // state.
                Logger.e(error, "follow profile error");
                app.getToaster().showCommonError();
            }
        }
    }

    @UiThread
    protected void setFollowed(FollowingProfileModel profile, boolean followed) {
        // Runs on the UI thread because the adapter's data and notifyDataSetChanged must be
        // handled there. The model is the same object the list holds, so this single write changes
        // what the row draws next.
        profile.followed = followed;
        notifyDataSetChanged();
    }
}

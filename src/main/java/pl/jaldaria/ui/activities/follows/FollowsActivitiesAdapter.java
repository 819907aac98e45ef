/*
 * Backs a list of follow activities, building each row's styled text and click listeners once per
 * position and caching them in sparse arrays keyed by that position. Taps mark the row's activity
 * read or delete it through the server on a background thread. The result comes back on the UI
 * thread as a list refresh or as a toast with the server's error or a generic retry message.
 * Positions shift only in clearArraysAndNotify, which also drops the cached entries that the shift
 * makes stale.
 */
package pl.jaldaria.ui.activities.follows;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.board.WatchBoardActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinExtra;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

import retrofit.RetrofitError;

import static pl.jaldaria.utils.SparseArrays.removeFrom;

@EBean
class FollowsActivitiesAdapter extends BaseAdapter {
    @RootContext
    protected Context context;
    @App
    protected ZApplication app;
    /**
     * Highlight colour handed to each model when its styled row text is built.
     */
    @ColorRes(R.color.example_color)
    protected int greenColor;
    /**
     * Fallback toast text, used when a request fails or the server gives no error message.
     */
    @StringRes(R.string.alert_try_again)
    protected String tryAgainAlert;

    /**
     * Changed on the UI thread by addActivities and clearArraysAndNotify, and written in place by
     * markActivityAsRead on a background thread.
     */
    private final List<FollowActivityModel> followActivities = new ArrayList<>();
    /**
     * Every cache below is keyed by list position, so an entry is valid only while the same item
     * stays at that position.
     */
    private final SparseArrayCompat<SpannableString> spannableStrings = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> showProfileClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> showPinClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> showBoardClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> readClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> deleteClicks = new SparseArrayCompat<>();

    /**
     * Sentinel default for the listener caches: a lookup that returns it means no listener is
     * stored yet. It is always replaced before a lookup returns, so it never reaches a row.
     */
    private final View.OnClickListener emptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    /**
     * Called on the UI thread; the list view is notified at once, as it must be.
     */
    public void addActivities(List<FollowActivityModel> followActivities) {
        // Appending leaves existing positions unchanged, so cached entries stay aligned, and the
        // new positions simply have no entries yet.
        this.followActivities.addAll(followActivities);
        notifyDataSetChanged();
    }

    /**
     * Lets the background read handler refresh the list, because notifyDataSetChanged has to run
     * on the UI thread.
     */
    @UiThread
    public void notifyFromUI() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return followActivities.size();
    }

    @Override
    public FollowActivityModel getItem(int position) {
        return followActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FollowActivityView view;
        // A recycled row is rebound rather than rebuilt; the cast relies on every row this adapter
        // creates being a FollowActivityView.
        if (convertView == null) {
            view = FollowActivityView_.build(context);
        } else {
            view = (FollowActivityView) convertView;
        }
        final FollowActivityModel activity = getItem(position);
        // The read listener is null for an activity already read, and the board listener is null
        // for one that is not a board.
        view.bind(activity, getSpannedText(position, activity), getShowProfileClick(position, activity.getLogin()),
                getShowPinClick(position, activity.getAction_target_link()), getReadClick(position, activity),
                getDeleteClick(position), getShowBoardClick(position, activity));
        return view;
    }

    private View.OnClickListener getShowProfileClick(final int position, final String login) {
        // Example: the first call for position 3 misses and gets emptyClick, builds a listener
        // capturing 3 and this login, and stores it. Later calls for row 3 return that same
        // instance with the login captured then.
        View.OnClickListener onClickListener = showProfileClicks.get(position, emptyClick);
        if (onClickListener.equals(emptyClick)) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs on a background thread, so the profile screen opens without waiting for
                    // the server.
                    markActivityAsRead(position);
                    showProfile(login);
                }
            };
            showProfileClicks.put(position, onClickListener);
        }
        return onClickListener;
    }

    private View.OnClickListener getShowPinClick(final int position, final String targetLink) {
        View.OnClickListener onClickListener = showPinClicks.get(position, emptyClick);
        if (onClickListener.equals(emptyClick)) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markActivityAsRead(position);
                    showPin(targetLink);
                }
            };
            showPinClicks.put(position, onClickListener);
        }
        return onClickListener;
    }

    private View.OnClickListener getReadClick(final int position, final FollowActivityModel activity) {
        View.OnClickListener onClickListener = null;
        // Read rows get no listener. A listener cached before the row was read stays in readClicks
        // but is no longer returned.
        if (!activity.isRead()) {
            onClickListener = readClicks.get(position, emptyClick);
            if (onClickListener.equals(emptyClick)) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markActivityAsRead(position);
                    }
                };
                readClicks.put(position, onClickListener);
            }
        }
        return onClickListener;
    }

    private View.OnClickListener getDeleteClick(final int position) {
        View.OnClickListener onClickListener = deleteClicks.get(position, emptyClick);
        if (onClickListener.equals(emptyClick)) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves the item when tapped and passes the model rather than the position.
                    // The later removal then finds that object by identity, even if positions have
                    // shifted in the meantime.
                    deleteActivity(getItem(position));
                }
            };
            deleteClicks.put(position, onClickListener);
        }
        return onClickListener;
    }

    private View.OnClickListener getShowBoardClick(final int position, final FollowActivityModel activityModel) {
        View.OnClickListener onClickListener = null;
        if (activityModel.isBoard()) {
            onClickListener = showBoardClicks.get(position, emptyClick);
            if (onClickListener.equals(emptyClick)) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markActivityAsRead(position);
                        showBoard(activityModel.getAction_target_link());
                    }
                };
                showBoardClicks.put(position, onClickListener);
            }
        }
        return onClickListener;
    }

    protected void showPin(final String link) {
        WatchPinActivity_.intent(context).watchPinExtra(new WatchPinExtra(null, link)).start();
    }

    protected void showProfile(final String login) {
        WatchProfileActivity_.intent(context).login(login).start();
    }

    protected void showBoard(final String link) {
        WatchBoardActivity_.intent(context).fullBoardUrl(link).start();
    }

    private SpannableString getSpannedText(int position, FollowActivityModel activity) {
        // Null is the default on a miss. isEmpty treats null and zero-length alike, so an item
        // whose text is empty is rebuilt on every getView.
        SpannableString spannableString = spannableStrings.get(position, null);
        if (TextUtils.isEmpty(spannableString)) {
            spannableString = activity.getSpannableString(greenColor);
            spannableStrings.put(position, spannableString);
        }
        return spannableString;
    }

    @Background
    protected void markActivityAsRead(int position) {
        // The position is the one captured when the listener was made; the item is read from it
        // now, on the background thread.
        final FollowActivityModel activity = getItem(position);
        boolean needToShowReadError = true;
        // An activity already read sends no request and shows no toast.
        if (!activity.isRead()) {
            try {
                // This is a blocking network call, which is why the method runs on a background
                // thread.
                SuccessResponse response = app.getServer().markActivityAsRead(activity.getId());
                if (response.isSuccess()) {
                    needToShowReadError = false;
                    activity.setRead();
                    // The same object is written back, so the list size and the position caches
                    // are unaffected. The refresh is posted to the UI thread.
                    followActivities.set(position, activity);
                    notifyFromUI();
                } else {
                    // A non-empty server message takes priority. A missing or empty one leaves the
                    // flag set, so the generic retry toast appears instead.
                    final String errorMessage = response.getError();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        needToShowReadError = false;
                        showToast(errorMessage);
                    }
                }
            } catch (RetrofitError e) {
                // After a network or conversion failure the flag is still true, so the generic
                // retry toast follows.
                Logger.e(e, "mark activity as read error");
            }
            if (needToShowReadError) {
                showToast(tryAgainAlert);
            }
        }
    }

    /**
     * Both background handlers report through this method, and toasts must be shown on the UI
     * thread.
     */
    @UiThread
    void showToast(String message) {
        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
    }

    @Background
    protected void deleteActivity(final FollowActivityModel activity) {
        // Uses the same error rules as marking read: the server message if it has one, otherwise
        // the generic retry toast.
        boolean needToShowDeleteError = true;
        try {
            SuccessResponse response = app.getServer().removeActivity(activity.getId());
            if (response.isSuccess()) {
                needToShowDeleteError = false;
                // Posted to the UI thread, so the list and caches are only reshaped there.
                clearArraysAndNotify(activity);
            } else {
                final String error = response.getError();
                if (!TextUtils.isEmpty(error)) {
                    needToShowDeleteError = false;
                    showToast(error);
                }
            }
        } catch (RetrofitError e) {
            Logger.e(e, "delete activity error");
        }
        if (needToShowDeleteError) {
            showToast(tryAgainAlert);
        }
    }

    /**
     * Removes the item and the cache entries keyed at its position and above. They are rebuilt
     * lazily on the next getView.
     */
    @UiThread
    protected void clearArraysAndNotify(FollowActivityModel activity) {
        // The row's position now, not at the tap: a delete confirmed meanwhile may have moved it,
        // and a second confirmation for the same row finds it gone.
        int position = followActivities.indexOf(activity);
        if (position < 0) {
            return;
        }
        followActivities.remove(position);
        // Example: deleting position 2 of 5 moves the items at 3 and 4 to 2 and 3. Their cached
        // listeners captured the old indexes, so every entry from 2 up must go.
        removeFrom(spannableStrings, position);
        removeFrom(showProfileClicks, position);
        removeFrom(showBoardClicks, position);
        removeFrom(showPinClicks, position);
        removeFrom(readClicks, position);
        removeFrom(deleteClicks, position);
        // Called only after the list and all caches agree, so the rebuild in getView recreates
        // entries for the shifted rows.
        notifyDataSetChanged();
    }
}

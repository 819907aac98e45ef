/*
 * A ListView adapter over an in-memory list of like activities that builds LikeActivityView rows.
 * For each position it caches the styled text and the click listeners, so they are made only once
 * and reused each time the row is bound again. Clicks open a pin or profile screen and call
 * markActivityAsRead. Read and delete requests run off the UI thread and report back through the
 * UI-thread methods notifyFromUI, showToast and clearArraysAndNotify. A confirmed delete removes
 * the item and drops the cached entries from its position onward, because the listeners there
 * captured old positions.
 */
package pl.jaldaria.ui.activities.likes;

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
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinExtra;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

import retrofit.RetrofitError;

import static pl.jaldaria.utils.SparseArrays.removeFrom;

@EBean
class LikesActivitiesAdapter extends BaseAdapter {

    private final List<LikeActivityModel> likeActivities = new ArrayList<>();
    /**
     * These caches are keyed by list position, not by activity id. A listener's closure captures
     * its position, and for the profile and pin clicks also its model or link, so entries go stale
     * once items shift.
     */
    private final SparseArrayCompat<SpannableString> spannableStrings = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> showProfileClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> showPinClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> readClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> deleteClicks = new SparseArrayCompat<>();
    /**
     * A sentinel returned by the cache lookups when no entry exists. It has no equals override, so
     * equals is an identity check that tells an absent entry from a stored listener.
     */
    private final View.OnClickListener emptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    @RootContext
    protected Context context;
    @App
    protected ZApplication app;
    @ColorRes(R.color.example_color)
    protected int greenColor;
    @StringRes(R.string.alert_try_again)
    protected String tryAgainAlert;

    /**
     * Called on the UI thread; the list view is notified at once, as it must be.
     */
    public void addActivities(List<LikeActivityModel> likeActivities) {
        this.likeActivities.addAll(likeActivities);
        notifyDataSetChanged();
    }

    @UiThread
    public void notifyFromUI() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return likeActivities.size();
    }

    @Override
    public LikeActivityModel getItem(int position) {
        return likeActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LikeActivityView likeActivityView;
        if (convertView == null) {
            // A new row is built only when the list offers no view to recycle. Any recycled view
            // is assumed to be a LikeActivityView.
            likeActivityView = LikeActivityView_.build(context);
        } else {
            likeActivityView = (LikeActivityView) convertView;
        }
        final LikeActivityModel activity = getItem(position);
        likeActivityView.bind(activity,
                getSpannedText(position, activity),
                getShowProfileClick(position, activity),
                getShowPinClick(position, activity.getAction_target_link()),
                getReadClick(position, activity),
                getDeleteClick(position));
        return likeActivityView;
    }

    private View.OnClickListener getShowProfileClick(final int position, final LikeActivityModel model) {
        // Built on the first bind of this position and returned from the cache on every bind after
        // that. The captured model is the one at this position at creation time.
        View.OnClickListener onClickListener = showProfileClicks.get(position, emptyClick);
        if (onClickListener.equals(emptyClick)) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markActivityAsRead(position);
                    showProfile(model.getLogin());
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

    private View.OnClickListener getReadClick(final int position, final LikeActivityModel model) {
        View.OnClickListener onClickListener;
        // Read activities get no read listener, and bind hides their read button anyway. A read
        // state that changes later is picked up on the next bind.
        if (model.isRead()) {
            onClickListener = null;
        } else {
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
                    // The item is looked up when the click happens, but with the position captured
                    // when the listener was created.
                    deleteActivity(getItem(position));
                }
            };
            deleteClicks.put(position, onClickListener);
        }
        return onClickListener;
    }

    protected void showPin(String link) {
        WatchPinActivity_.intent(context).watchPinExtra(new WatchPinExtra(null, link)).start();
    }

    protected void showProfile(String login) {
        WatchProfileActivity_.intent(context).login(login).start();
    }

    private SpannableString getSpannedText(int position, LikeActivityModel model) {
        SpannableString spannableString = spannableStrings.get(position, null);
        // A missing entry comes back as null, which isEmpty treats as absent. An empty cached
        // string is also rebuilt from the model using greenColor.
        if (TextUtils.isEmpty(spannableString)) {
            spannableString = model.getSpannableString(greenColor);
            spannableStrings.put(position, spannableString);
        }
        return spannableString;
    }

    @Background
    protected void markActivityAsRead(int position) {
        LikeActivityModel activity = getItem(position);
        if (!activity.isRead()) {
            try {
                SuccessResponse response = app.getServer().markActivityAsRead(activity.getId());
                if (response.isSuccess()) {
                    activity.setRead();
                    // The model is changed in place, so set stores the same object back. The row
                    // is redrawn only through notifyFromUI on the UI thread.
                    likeActivities.set(position, activity);
                    notifyFromUI();
                    return;
                } else if (!TextUtils.isEmpty(response.getError())) {
                    showToast(response.getError());
                    return;
                }
            } catch (RetrofitError e) {
                Logger.e(e, "mark activity as read");
            }
            // Reached when the server reports failure with an empty error text, or when the
            // request throws RetrofitError.
            showToast(tryAgainAlert);
        }
    }

    @UiThread
    void showToast(String message) {
        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
    }

    @Background
    protected void deleteActivity(LikeActivityModel activity) {
        try {
            // On success, the item and its caches are removed on the UI thread. The follow-up is
            // the same as in markActivityAsRead: the server's error text if there is one,
            // otherwise the generic try-again toast.
            SuccessResponse response = app.getServer().removeActivity(activity.getId());
            if (response.isSuccess()) {
                clearArraysAndNotify(activity);
                return;
            } else if (!TextUtils.isEmpty(response.getError())) {
                showToast(response.getError());
                return;
            }
        } catch (RetrofitError e) {
            Logger.e(e, "delete activity error");
        }
        showToast(tryAgainAlert);
    }

    @UiThread
    protected void clearArraysAndNotify(LikeActivityModel activity) {
        // The row's position now, not at the tap: a delete confirmed meanwhile may have moved it,
        // and a second confirmation for the same row finds it gone.
        int position = likeActivities.indexOf(activity);
        if (position < 0) {
            return;
        }
        likeActivities.remove(position);
        // The entries from that position on are dropped; the shifted items rebuild them on the next
        // bind.
        removeFrom(spannableStrings, position);
        removeFrom(showProfileClicks, position);
        removeFrom(showPinClicks, position);
        removeFrom(readClicks, position);
        removeFrom(deleteClicks, position);
        notifyDataSetChanged();
    }
}

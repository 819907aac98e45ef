/*
 * Backs the repin activity list: it holds the loaded models, builds one row view per position, and
 * caches each position's styled text and click listeners in SparseArrayCompat maps so that
 * rebinding a recycled row reuses them. Row taps open a profile or pin and mark the item read. The
 * delete button removes it through the server on a background thread, and results return to the UI
 * thread either as a list refresh or as a toast. The model list and the five position-keyed caches
 * must stay aligned, so after a removal clearArraysAndNotify drops the cache entries from the
 * removed position onward.
 */
package pl.jaldaria.ui.activities.repins;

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
class RepinActivitiesAdapter extends BaseAdapter {
    @RootContext
    protected Context context;
    @App
    protected ZApplication app;
    @StringRes(R.string.alert_try_again)
    protected String tryAgainAlert;
    @ColorRes(R.color.example_color)
    protected int greenColor;

    private final List<RepinActivityModel> repinActivities = new ArrayList<>();
    /**
     * Styled text per position, built lazily by getSpannedText and dropped from a removed position
     * onward so that shifted items rebuild theirs.
     */
    private final SparseArrayCompat<SpannableString> spannableStrings = new SparseArrayCompat<>();

    /**
     * Listener caches keyed by position; each listener captures its position, and some also
     * capture the model or link, at the time it is created.
     */
    private final SparseArrayCompat<View.OnClickListener> showProfileClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> showPinClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> readClicks = new SparseArrayCompat<>();
    private final SparseArrayCompat<View.OnClickListener> deleteClicks = new SparseArrayCompat<>();

    /**
     * Sentinel default for cache lookups: a lookup that returns it means there is no entry, and
     * equals compares by identity because the anonymous class does not override it.
     */
    private final View.OnClickListener emptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Called on the UI thread; the list view is notified at once, as it must be.
     */
    public void addActivities(List<RepinActivityModel> repinActivities) {
        this.repinActivities.addAll(repinActivities);
        notifyDataSetChanged();
    }

    @UiThread
    public void notifyFromUI() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return repinActivities.size();
    }

    @Override
    public RepinActivityModel getItem(int position) {
        return repinActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the activity's server id, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RepinActivityView repinActivityView;
        // A null convertView means a fresh row that build inflates; otherwise a recycled row is
        // reused, and bind overwrites all of its content and listeners.
        if (convertView == null) {
            repinActivityView = RepinActivityView_.build(context);
        } else {
            repinActivityView = (RepinActivityView) convertView;
        }

        final RepinActivityModel activity = getItem(position);
        // The first bind of a position fills every cache for it, and later binds of that position
        // get the same objects back.
        repinActivityView.bind(activity, getSpannedText(position, activity), getShowProfileClick(position, activity),
                getShowPinClick(position, activity.getAction_target_link()), getReadClick(position, activity),
                getDeleteClick(position));
        return repinActivityView;
    }

    /**
     * The listener captures this model, which is correct only while the position holds this item;
     * removals therefore clear the entries from the removed position onward.
     */
    private View.OnClickListener getShowProfileClick(final int position, final RepinActivityModel model) {
        View.OnClickListener onClickListener = showProfileClicks.get(position, emptyClick);
        if (onClickListener.equals(emptyClick)) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markActivityAsRead(position);
                    // The profile opens at once, while markActivityAsRead runs on its background
                    // thread without being awaited.
                    showProfile(model.getLogin());
                }
            };
            showProfileClicks.put(position, onClickListener);
        }
        return onClickListener;
    }

    /**
     * Captures the target link rather than the model; otherwise it follows the same
     * cache-or-create pattern as the profile listener.
     */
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

    /**
     * A read item gets null so that the row's read button loses its listener; an entry cached
     * while the item was unread stays in readClicks.
     */
    private View.OnClickListener getReadClick(final int position, final RepinActivityModel model) {
        View.OnClickListener onClickListener;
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
                    // Looks the item up at tap time by position, so it deletes whatever currently
                    // sits at that position.
                    deleteActivity(getItem(position));
                }
            };
            deleteClicks.put(position, onClickListener);
        }
        return onClickListener;
    }

    protected void showPin(String link) {
        // The pin screen receives only the link; the extra's first argument is left null.
        WatchPinActivity_.intent(context).watchPinExtra(new WatchPinExtra(null, link)).start();
    }

    protected void showProfile(String login) {
        WatchProfileActivity_.intent(context).login(login).start();
    }

    /**
     * TextUtils.isEmpty treats both a missing entry (null) and an empty cached string as a miss,
     * so an empty text is rebuilt on every bind.
     */
    private SpannableString getSpannedText(int position, RepinActivityModel model) {
        SpannableString spannableString = spannableStrings.get(position, null);
        if (TextUtils.isEmpty(spannableString)) {
            spannableString = model.getSpannableString(greenColor);
            spannableStrings.put(position, spannableString);
        }
        return spannableString;
    }

    /**
     * Runs off the UI thread and does nothing for an item already read. On success it flags the
     * model and refreshes the list. A failure that carries a server message shows that message. A
     * failure without a message, or a RetrofitError, falls through to the generic try-again toast.
     */
    @Background
    protected void markActivityAsRead(int position) {
        RepinActivityModel activity = getItem(position);
        if (!activity.isRead()) {
            try {
                SuccessResponse response = app.getServer().markActivityAsRead(activity.getId());
                if (response.isSuccess()) {
                    activity.setRead();
                    repinActivities.set(position, activity);
                    notifyFromUI();
                    return;
                } else if (!TextUtils.isEmpty(response.getError())) {
                    showToast(response.getError());
                    return;
                }
            } catch (RetrofitError e) {
                Logger.e(e, "mark activity as read error");
            }
            // Reached after a RetrofitError or after an unsuccessful response whose error text is
            // empty.
            showToast(tryAgainAlert);
        }
    }

    @UiThread
    void showToast(String message) {
        // The application context is used, so the toast does not depend on the row's context.
        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same outcome handling as markActivityAsRead; on success it passes the model, not its
     * position, to the UI thread.
     */
    @Background
    protected void deleteActivity(RepinActivityModel activity) {
        try {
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
    protected void clearArraysAndNotify(RepinActivityModel activity) {
        // The row's position now, not at the tap: a delete confirmed meanwhile may have moved it,
        // and a second confirmation for the same row finds it gone.
        int position = repinActivities.indexOf(activity);
        if (position < 0) {
            return;
        }
        repinActivities.remove(position);
        // The entries from that position on are dropped; the shifted items rebuild them on the next
        // bind.
        removeFrom(spannableStrings, position);

        // The cached listeners must be dropped as well, because those at and after the position
        // captured the old positions and models: position p now holds the next item, but a stale
        // listener would still act on the deleted model.
        removeFrom(showProfileClicks, position);
        removeFrom(showPinClicks, position);
        removeFrom(readClicks, position);
        removeFrom(deleteClicks, position);

        // Rows from the removed position are rebound, which repopulates the cleared cache entries.
        notifyDataSetChanged();
    }
}

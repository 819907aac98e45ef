package pl.jaldaria.ui.activities.comments;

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

/**
 * List adapter for comment activities. Spans and click listeners are cached per list position, and
 * each listener captures its position, so the caches must be cut back whenever items shift.
 */
@EBean
class CommentActivitiesAdapter extends BaseAdapter {

    @RootContext
    protected Context context;
    @StringRes(R.string.alert_try_again)
    protected String tryAgainAlert;
    @App
    protected ZApplication app;

    @ColorRes(R.color.example_color)
    protected int greenColor;

    /**
     * This is the backing list; position i here is position i in every cache below.
     */
    private final List<CommentActivityModel> commentActivities = new ArrayList<CommentActivityModel>();
    private final SparseArrayCompat<SpannableString> spannableStrings = new SparseArrayCompat<SpannableString>();

    private final SparseArrayCompat<View.OnClickListener> showProfileClicks = new SparseArrayCompat<View.OnClickListener>();
    private final SparseArrayCompat<View.OnClickListener> showPinClicks = new SparseArrayCompat<View.OnClickListener>();
    private final SparseArrayCompat<View.OnClickListener> readClicks = new SparseArrayCompat<View.OnClickListener>();
    private final SparseArrayCompat<View.OnClickListener> deleteClicks = new SparseArrayCompat<View.OnClickListener>();

    /**
     * Sentinel default for cache lookups: getting it back means no listener is cached for that
     * position yet. It is never handed to a view.
     */
    private final View.OnClickListener emptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Called on the UI thread; the list view is notified at once, as it must be.
     */
    public void addActivities(List<CommentActivityModel> commentActivities) {
        this.commentActivities.addAll(commentActivities);
        notifyDataSetChanged();
    }

    @UiThread
    public void notifyFromUI() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commentActivities.size();
    }

    @Override
    public CommentActivityModel getItem(int position) {
        return commentActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CommentActivityView commentActivityView;
        if (convertView == null) {
            commentActivityView = CommentActivityView_.build(context);
        } else {
            commentActivityView = (CommentActivityView) convertView;
        }

        CommentActivityModel activity = getItem(position);
        commentActivityView.bind(activity,
                getSpannedText(position, activity),
                getShowProfileClick(position, activity),
                getShowPinClick(position, activity.getAction_target_link()),
                getReadClick(position, activity),
                getDeleteClick(position));

        return commentActivityView;
    }

    /**
     * A cached listener keeps the model and position it was created with until
     * clearArraysAndNotify drops it.
     */
    private View.OnClickListener getShowProfileClick(final int position, final CommentActivityModel model) {
        View.OnClickListener showProfileClick = showProfileClicks.get(position, emptyClick);

        if (showProfileClick.equals(emptyClick)) {
            showProfileClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markActivityAsRead(position);
                    showProfile(model.getLogin());
                }
            };

            showProfileClicks.put(position, showProfileClick);
        }

        return showProfileClick;
    }

    private View.OnClickListener getShowPinClick(final int position, final String targetLink) {
        View.OnClickListener showPinClick = showPinClicks.get(position, emptyClick);

        if (showPinClick.equals(emptyClick)) {
            showPinClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markActivityAsRead(position);
                    showPin(targetLink);
                }
            };

            showPinClicks.put(position, showPinClick);
        }

        return showPinClick;
    }

    /**
     * Read items get no listener. A listener cached while the item was unread stays in the cache
     * but is no longer returned once the item is read.
     */
    private View.OnClickListener getReadClick(final int position, final CommentActivityModel model) {
        View.OnClickListener readClick;

        if (model.isRead()) {
            readClick = null;
        } else {
            readClick = readClicks.get(position, emptyClick);

            if (readClick.equals(emptyClick)) {
                readClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markActivityAsRead(position);
                    }
                };

                readClicks.put(position, readClick);
            }
        }

        return readClick;
    }

    private View.OnClickListener getDeleteClick(final int position) {
        View.OnClickListener deleteClick = deleteClicks.get(position, emptyClick);

        if (deleteClick.equals(emptyClick)) {
            deleteClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteActivity(getItem(position));
                }
            };

            deleteClicks.put(position, deleteClick);
        }

        return deleteClick;
    }

    protected void showPin(String target) {
        WatchPinActivity_.intent(context)
                .watchPinExtra(new WatchPinExtra(null, target))
                .start();
    }

    protected void showProfile(String target) {
        WatchProfileActivity_.intent(context).login(target).start();
    }

    /**
     * A missing or empty cached string is rebuilt from the model and stored.
     */
    private SpannableString getSpannedText(int position, CommentActivityModel model) {
        SpannableString spannedReadable = spannableStrings.get(position, null);

        if (TextUtils.isEmpty(spannedReadable)) {
            spannedReadable = model.getSpannableString(greenColor);
            spannableStrings.put(position, spannedReadable);
        }

        return spannedReadable;
    }

    /**
     * Does nothing for items already read. On success the flag is set and the list refreshed, and
     * a server error message is toasted as is. Any other failure, including a network error,
     * toasts the generic try-again text.
     */
    @Background
    protected void markActivityAsRead(int position) {
        CommentActivityModel activity = getItem(position);

        if (!activity.isRead()) {
            try {
                SuccessResponse response = app.getServer().markActivityAsRead(activity.getId());
                if (response.isSuccess()) {
                    activity.setRead();
                    commentActivities.set(position, activity);
                    notifyFromUI();
                    return;
                } else if (!TextUtils.isEmpty(response.getError())) {
                    showToast(response.getError());
                    return;
                }
            } catch (RetrofitError e) {
                Logger.e(e, "mark activity as read error");
            }

            showToast(tryAgainAlert);
        }
    }

    @UiThread
    void showToast(String message) {
        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the item only after the server confirms, then drops the caches from that position
     * on. Errors are handled the same way as in markActivityAsRead.
     */
    @Background
    protected void deleteActivity(CommentActivityModel activity) {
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
    protected void clearArraysAndNotify(CommentActivityModel activity) {
        // The row's position now, not at the tap: a delete confirmed meanwhile may have moved it,
        // and a second confirmation for the same row finds it gone.
        int position = commentActivities.indexOf(activity);
        if (position < 0) {
            return;
        }
        commentActivities.remove(position);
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

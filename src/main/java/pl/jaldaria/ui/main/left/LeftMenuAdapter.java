package pl.jaldaria.ui.main.left;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringArrayRes;

import pl.jaldaria.api.response.counters.UnreadActivitiesResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.activities.ActivitiesCounter;

import retrofit.RetrofitError;

/**
 * Adapter for the drawer menu. Rows are identified only by position.
 */
@EBean
class LeftMenuAdapter extends BaseAdapter {

    /**
     * The order must match left_menu_navigation and LeftMenuFragment.onItemClick: profile, add,
     * likes, comments, repins, observed, add friend, settings.
     */
    private final int[] menuIcons = new int[]{
            R.drawable.drawer_ic_profile,
            R.drawable.drawer_ic_add,
            R.drawable.drawer_ic_like,
            R.drawable.drawer_ic_comments,
            R.drawable.drawer_ic_repin,
            R.drawable.drawer_ic_observed,
            R.drawable.drawer_ic_add_friend,
            R.drawable.drawer_ic_settings
    };

    @App
    protected ZApplication app;
    @StringArrayRes(R.array.left_menu_navigation)
    protected String[] listElements;
    @SystemService
    protected LayoutInflater layoutInflater;
    private ActivitiesCounter counter = null;

    /**
     * This makes a network call off the main thread. On a RetrofitError the previous counters stay
     * in place, because showCounters is not called.
     */
    @Background
    public void refreshAdapter() {
        // When offline or logged out, the counters are cleared to null so no badges show.
        if (app.isOnline() && app.getUser().isLogged()) {

            try {
                final UnreadActivitiesResponse unreadActivitiesCounters = app.getServer().getUnreadActivitiesCounters();
                showCounters(new ActivitiesCounter(unreadActivitiesCounters.getLikes(), unreadActivitiesCounters.getComments(),
                        unreadActivitiesCounters.getFollows(), unreadActivitiesCounters.getRepins()));
            } catch (RetrofitError e) {
                Logger.e(e, "refresh error");
            }
        } else {
            showCounters(null);
        }
    }

    @UiThread
    protected void showCounters(ActivitiesCounter counter) {
        // This is written on the UI thread only, the same thread getView reads it from.
        this.counter = counter;
        super.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return listElements.length;
    }

    @Override
    public String getItem(int i) {
        return listElements[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.left_menu_row, viewGroup,
                    false);
            holder.tv = (TextView) convertView.findViewById(R.id.title);
            holder.counter = (TextView) convertView.findViewById(R.id.counter);
            holder.iv = (ImageView) convertView.findViewById(R.id.icon);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.user_avatar_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so anything one branch changes is reset here first: clickability,
        // drawables, text appearance and the counter.
        convertView.setClickable(false);

        holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.tv.setTextAppearance(viewGroup.getContext(), R.style.TextAppearance_AppCompat_Medium);

        holder.tv.setText(getItem(pos));
        holder.iv.setImageResource(menuIcons[pos]);

        // Hidden by default. Only rows 2–5 show a count, and only when counters have been loaded.
        showCounter(holder.counter, 0);

        if (app.getUser().isLogged()) {
            if (pos == 0) {
                //profile
                holder.iv.setVisibility(View.INVISIBLE);
                holder.avatarIv.setVisibility(View.VISIBLE);

                String avatar = app.getUser().getAvatar();
                // With an empty avatar URL no image is loaded.
                if (!TextUtils.isEmpty(avatar)) {
                    app.getPicasso().load(avatar).fit().centerInside()
                            .transform(app.getCircleTransform()).placeholder(R.drawable.ic_user_avatar)
                            .error(R.drawable.ic_user_avatar).into(holder.avatarIv);
                }

                // The profile row shows the user's login instead of the menu label.
                holder.tv.setText(app.getUser().getLogin());
            } else {
                holder.iv.setVisibility(View.VISIBLE);
                holder.avatarIv.setVisibility(View.INVISIBLE);
            }

            if (counter != null) {
                switch (pos) {
                    case 2:
                        showCounter(holder.counter, counter.getLikes());
                        break;
                    case 3:
                        showCounter(holder.counter, counter.getComments());
                        break;
                    case 4:
                        showCounter(holder.counter, counter.getRepins());
                        break;
                    case 5:
                        showCounter(holder.counter, counter.getFollows());
                        break;
                    default:
                        holder.counter.setVisibility(View.GONE);
                }
            }
        } else {
            //TODO user logout state
            switch (pos) {
                case 0:
                    holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_right_arrow, 0);
                    holder.avatarIv.setVisibility(View.INVISIBLE);
                    holder.iv.setVisibility(View.VISIBLE);
                    break;
                default:
                    // A clickable row view takes the touch itself, so the ListView item click does
                    // not fire for greyed rows while logged out.
                    convertView.setClickable(true);
                    holder.tv.setTextColor(Color.GRAY);
                    break;
            }
        }

        return convertView;
    }

    private void showCounter(TextView counter, int count) {
        // Zero or negative counts hide the badge.
        if (count > 0) {
            counter.setText(Integer.toString(count));
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        TextView tv;
        TextView counter;
        ImageView iv;
        ImageView avatarIv;
    }
}

/*
 * Holds avatar row models and draws each one as a circular avatar image that opens that user's
 * profile when tapped. add appends to the held list and replace swaps its contents, and both
 * notify the list view. getView reuses rows through a tagged ViewHolder and loads images with the
 * application's Picasso instance.
 */
package pl.jaldaria.ui.profile.avatar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

@EBean
public class ProfileAvatarAdapter extends BaseAdapter {

	@App ZApplication app;
	@RootContext Context context;

	/**
	 * Owned by the adapter; add and replace copy the caller's elements in with addAll and keep no
	 * reference to the caller's list.
	 */
	private final List<ProfileAvatarModel> profileModels = new ArrayList<ProfileAvatarModel>();

	public void add(List<ProfileAvatarModel> profileModels) {
		this.profileModels.addAll(profileModels);
		notifyDataSetChanged();
	}
	public void replace(List<ProfileAvatarModel> profileModels) {
		this.profileModels.clear();
		this.profileModels.addAll(profileModels);
		notifyDataSetChanged();
	}

	@Override public int getCount() { return profileModels.size(); }
	@Override public ProfileAvatarModel getItem(int position) { return profileModels.get(position); }
	@Override public long getItemId(int position) { return 0; }

	@Override public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// The inflated layout's root is the ImageView itself, so it is cast directly; tagging the
		// holder lets recycled rows skip inflation.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_avatar, parent, false);
			holder.avatarImageView = (ImageView) convertView;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final ProfileAvatarModel profileAvatarModel = getItem(position);
		// Picasso is asked to load only when there is an avatar URL; without one, a pending load is
		// cancelled and the default avatar shown. Its placeholder and error image is the default avatar.
		if(!TextUtils.isEmpty(profileAvatarModel.avatar)){
			app.getPicasso()
					.load(profileAvatarModel.avatar)
					.centerInside()
					.fit()
					.transform(app.getCircleTransform())
					.placeholder(R.drawable.ic_user_avatar)
					.error(R.drawable.ic_user_avatar)
					.into(holder.avatarImageView);
		}else{
			// A recycled view may still have a pending load for an earlier row's URL, which would
			// later overwrite the default avatar unless it is cancelled.
			app.getPicasso().cancelRequest(holder.avatarImageView);
			holder.avatarImageView.setImageResource(R.drawable.ic_user_avatar);
		}

		// The listener is set again on every bind, so a recycled view opens the login of the row
		// it now shows.
		holder.avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				WatchProfileActivity_.intent(context).login(profileAvatarModel.login).start();
			}
		});

		return convertView;
	}

	public class ViewHolder{
		private ImageView avatarImageView;
	}
}

/*
 * Shows the users who repinned or liked one pin, chosen by the showRepiners extra and fetched by
 * the pinDetailUrl extra. Once views are bound, start attaches the adapter and launches
 * loadProfiles on a background thread, or backs out when no URL was passed. loadProfiles calls the
 * matching server method, converts the response's user list to row models and hands the result to
 * generateList on the UI thread. generateList shows the rows, an empty message, or an error with a
 * retry button whose click runs loadProfiles again.
 */
package pl.jaldaria.ui.profile;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.profile.pin.PinLikersProfilesResponse;
import pl.jaldaria.api.response.profile.pin.PinRepinnersProfilesResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.ui.profile.list.FollowingProfileModel;
import pl.jaldaria.ui.profile.list.FollowingProfilesAdapter;

import retrofit.RetrofitError;

@SuppressLint("Registered")
@EActivity(R.layout.view_cm_with_list)
public class PinFollowingProfilesActivity extends BackAnalyticsAdsActivity implements View.OnClickListener {

	@ViewById(R.id.content_manager_ll) protected CMLayout contentManager;
	@ViewById(R.id.content_view) protected ListView list;
	@Bean protected FollowingProfilesAdapter adapter;

	@App protected ZApplication app;

	@Extra protected String pinDetailUrl;
	@Extra protected boolean showRepiners = false;

	@AfterViews protected void start() {

		// Without a URL there is nothing to query, so the screen closes instead of showing an
		// endless progress bar.
		if(pinDetailUrl != null){
			contentManager.setContent(list);
			list.setAdapter(adapter);

			loadProfiles();
		}else{
			onBackPressed();
		}
	}

	@Background protected void loadProfiles(){
		// Stays null only when the request throws RetrofitError, so generateList can tell a failed
		// load from an empty result.
		List<FollowingProfileModel> followingProfileModels = null;

		try{
			if(showRepiners){
				final PinRepinnersProfilesResponse response = app.getServer().getPinRepinersProfiles(pinDetailUrl);
				followingProfileModels = FollowingProfileModel.getPinFollowingProfilesList(response.users_pinned);
			}else{
				final PinLikersProfilesResponse response = app.getServer().getPinLikersProfiles(pinDetailUrl);
				followingProfileModels = FollowingProfileModel.getPinFollowingProfilesList(response.users_liked);
			}
		}catch (RetrofitError e){
			e.printStackTrace();
		}

		// Called outside the try so the UI is updated on both success and failure.
		generateList(followingProfileModels);
	}

	@UiThread protected void generateList(List<FollowingProfileModel> followingProfileModels){
		// Null means the request failed and shows an error with a retry button; an empty list
		// shows the common empty message; anything else is appended to the adapter and the
		// progress bar hidden.
		if(followingProfileModels != null){
			if(followingProfileModels.size() > 0){
				adapter.add(followingProfileModels);
				contentManager.hideProgressBar();
			}else{
				contentManager.showCommonEmptyError();
			}
		}else {
			contentManager.showErrorWithButton(null, this);
		}
	}

	/**
	 * The only view given this listener is the error button from generateList, so a click repeats
	 * the whole background load.
	 */
	@Override public void onClick(View v) {
		loadProfiles();
	}

	@Override protected String getScreenName() {
		// The analytics name gets a suffix for the mode, e.g. "…|repined" when showRepiners is
		// true and "…|liked" otherwise.
		return "Lista użytkowników|" + (showRepiners ? "repined" : "liked");
	}
}

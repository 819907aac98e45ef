/*
 * Immutable pair of a user's login and avatar URL, built from JSON models and parcelable so lists
 * of it can travel in intents or saved state.
 */
package pl.jaldaria.ui.profile.avatar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.profile.avatar.ProfileAvatarJsonModel;

public class ProfileAvatarModel implements Parcelable {

	public static final int MAX_AMOUNT = 20;

	public final String avatar;
	public final String login;
	private ProfileAvatarModel(String login, String avatar) {
		this.avatar = avatar;
		this.login = login;
	}

    private ProfileAvatarModel(Parcel in) {
        avatar = in.readString();
		login = in.readString();
    }

	/**
	 * Copies entries in order up to MAX_AMOUNT; an input of 35 gives the first 20. The input list
	 * is then cleared, so every entry, copied or not, leaves the caller's list.
	 */
	public static List<ProfileAvatarModel> getProfileAvatarList(final List<ProfileAvatarJsonModel> profileJsonModels){
		final ArrayList<ProfileAvatarModel> profileAvatarModels = new ArrayList<ProfileAvatarModel>();

		for(final ProfileAvatarJsonModel profileJsonModel : profileJsonModels){
			profileAvatarModels.add( new ProfileAvatarModel(profileJsonModel.login, profileJsonModel.avatar) );
			if(profileAvatarModels.size() == ProfileAvatarModel.MAX_AMOUNT) break;
		}
		profileJsonModels.clear();

		return profileAvatarModels;
	}

	@Override public int describeContents() { return 0; }
	/**
	 * Avatar is written before login, the same order the Parcel constructor reads them in; both
	 * must change together.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(avatar);
		dest.writeString(login);
	}

	public static Parcelable.Creator<ProfileAvatarModel> CREATOR = new Parcelable.Creator<ProfileAvatarModel>() {
		@Override public ProfileAvatarModel createFromParcel(Parcel source) { return new ProfileAvatarModel(source); }
		@Override public ProfileAvatarModel[] newArray(int size) { return new ProfileAvatarModel[size]; }
	};

	@Override public String toString() {
		return "ProfileAvatarModel{" +
				"avatar='" + avatar + '\'' +
				", login='" + login + '}';
	}
}

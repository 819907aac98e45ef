package pl.jaldaria.ui.profile.actions;

import android.content.Intent;

public enum ProfileAction{
	EDIT(Const.EDIT_ACTION),
	CHANGE_AVATAR(Const.CHANGE_AVATAR_ACTION);

	private static final String PROFILE_BIO_EXTRA = "pl.jaldaria.ui.profile.actions.PROFILE_BIO_EXTRA";
	private static final String PROFILE_LOCATION_EXTRA = "pl.jaldaria.ui.profile.actions.PROFILE_LOCATION_EXTRA";
	private static final String PROFILE_AVATAR_EXTRA = "pl.jaldaria.ui.profile.actions.PROFILE_AVATAR_EXTRA";

	public static final int REQUEST = 482;

	/**
	 * Each constant holds one Intent that lives as long as the enum. The result builders write
	 * into that same instance and return it; findAction copies the received intent's extras into
	 * it, so the getters read the extras of the intent last found.
	 */
	private final Intent intentWithAction;
	ProfileAction(String intentAction) { intentWithAction = new Intent(intentAction); }

	/**
	 * Matches on the action string only. A null intent, an intent with no action or an unknown
	 * action all give null.
	 */
	public static ProfileAction findAction(Intent intentWithAction){
		if(intentWithAction != null){
			for (ProfileAction action : values()) {
				if(action.intentWithAction.getAction().equals( intentWithAction.getAction())){
					action.intentWithAction.replaceExtras(intentWithAction);
					return action;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the shared EDIT intent, not a copy.
	 */
	public static Intent getEditResult(String bio, String location){
		final Intent intent = EDIT.intentWithAction;
		intent.putExtra(PROFILE_BIO_EXTRA, bio);
		intent.putExtra(PROFILE_LOCATION_EXTRA, location);
		return intent;
	}

	public static Intent getChangeAvatar(String avatarUri){
		final Intent intent = CHANGE_AVATAR.intentWithAction;
		intent.putExtra(PROFILE_AVATAR_EXTRA, avatarUri);
		return intent;
	}

	public String getProfileBio(){ return intentWithAction.getStringExtra(PROFILE_BIO_EXTRA); }
	public String getProfileLocation(){ return intentWithAction.getStringExtra(PROFILE_LOCATION_EXTRA); }
	public String getProfileAvatar(){ return intentWithAction.getStringExtra(PROFILE_AVATAR_EXTRA); }

	public static class Const {
		public static final String EDIT_ACTION = "pl.jaldaria.ui.profile.actions.EDIT_ACTION";
		public static final String CHANGE_AVATAR_ACTION = "pl.jaldaria.ui.profile.actions.CHANGE_AVATAR_ACTION";
	}
}

/*
 * Stores and reads whether the user has finished the tutorial, as a boolean flag in the app's
 * default SharedPreferences.
 */
package pl.jaldaria.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class ZPreferences {

    private static final String PREF_USER_LEARNED_TUTORIAL = "tutorial_learned";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    public static boolean ifTutorialNotLearned(Context context) {
        // An absent key reads as false, so a fresh install reports the tutorial as not learned.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_USER_LEARNED_TUTORIAL, false);
    }

    public static boolean setTutorialLearned(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(PREF_USER_LEARNED_TUTORIAL, true)
            .commit();
    }
}

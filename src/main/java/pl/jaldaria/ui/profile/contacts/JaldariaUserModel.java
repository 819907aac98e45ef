/*
 * Converts the server's checked-contact entries into either a plain email array or
 * FollowingProfileModel rows. Both conversions clear the input list after reading it, so a given
 * response list can be converted only once.
 */
package pl.jaldaria.ui.profile.contacts;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.profile.contacts.JaldariaUserJsonModel;
import pl.jaldaria.ui.profile.list.FollowingProfileModel;

class JaldariaUserModel {

    public static String[] getEmailsOnly(List<JaldariaUserJsonModel> jaldariaUserJsonModels) {
        String[] strings = new String[jaldariaUserJsonModels.size()];
        for (int i = 0; i < jaldariaUserJsonModels.size(); i++) {
            strings[i] = jaldariaUserJsonModels.get(i).email;
        }
        jaldariaUserJsonModels.clear();
        return strings;
    }

    public static ArrayList<FollowingProfileModel> convertFromJsonIntoFollowingModelList(List<JaldariaUserJsonModel> jaldariaUserJsonModels) {
        ArrayList<FollowingProfileModel> followingProfileModels = new ArrayList<>();
        for (JaldariaUserJsonModel jsonModel : jaldariaUserJsonModels) {
            // The followed flag arrives as an int. Only exactly 1 counts as followed; 0, 2 or any
            // other value becomes false.
            followingProfileModels.add(new FollowingProfileModel(jsonModel.id, jsonModel.login, jsonModel.avatar, jsonModel.followed == 1));
        }
        jaldariaUserJsonModels.clear();
        return followingProfileModels;
    }
}

/*
 * Turns two kinds of server user lists into one row model, so the same row view and adapter can
 * show either. The two mappings differ only in how the followed flag arrives. After creation only
 * followed changes, when the adapter writes the server's follow answer into it.
 */
package pl.jaldaria.ui.profile.list;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.profile.list.FollowingProfileJsonModel;
import pl.jaldaria.api.response.profile.pin.PinFollowingProfileJsonModel;

/**
 * One user row; followed changes when the user follows or unfollows from the list.
 */
public class FollowingProfileModel {
    public final long id;
    public final String login;
    public final String avatar;
    public boolean followed;

    public FollowingProfileModel(long id, String login, String avatar, boolean followed) {
        this.id = id;
        this.login = login;
        this.avatar = avatar;
        this.followed = followed;
    }

    /**
     * The pin response sends followed as a number, and only 1 becomes true, so 0 or any other
     * value shows the follow button. An empty input list gives an empty result.
     */
    public static List<FollowingProfileModel> getPinFollowingProfilesList(List<PinFollowingProfileJsonModel> jsonModels) {
        List<FollowingProfileModel> models = new ArrayList<>();
        for (PinFollowingProfileJsonModel json : jsonModels) {
            models.add(new FollowingProfileModel(json.user_id, json.login, json.avatar, json.followed == 1));
        }
        return models;
    }

    public static List<FollowingProfileModel> getFollowingProfilesList(List<FollowingProfileJsonModel> jsonModels) {
        List<FollowingProfileModel> models = new ArrayList<>();
        for (FollowingProfileJsonModel json : jsonModels) {
            models.add(new FollowingProfileModel(json.user_id, json.login, json.avatar, json.followed));
        }
        return models;
    }
}

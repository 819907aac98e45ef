/*
 * A like activity that can be written to and rebuilt from a Parcel, plus a mapper from API JSON
 * models. Every field lives in ActivityModel. The Parcel constructor and writeToParcel only
 * delegate to the superclass, so the write order and the read order stay the same.
 */
package pl.jaldaria.ui.activities.likes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.activities.LikeActivityJsonModel;
import pl.jaldaria.ui.activities.ActivityModel;

class LikeActivityModel extends ActivityModel implements Parcelable {

    LikeActivityModel(long id, String add_date_nice, String action_target_link, String avatar, String login, String text,
                      String pinTitle, String pinThumb, boolean for_user_read) {
        super(id, add_date_nice, action_target_link, avatar, login, text, pinTitle, pinThumb, for_user_read);
    }

    /**
     * Parcelable
     */
    private LikeActivityModel(Parcel in) {
        super(in);
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel. createFromParcel goes through
     * the private Parcel constructor, so every read happens in ActivityModel.
     */
    public static final Parcelable.Creator<LikeActivityModel> CREATOR = new Parcelable.Creator<LikeActivityModel>() {
        @Override
        public LikeActivityModel createFromParcel(Parcel source) {
            return new LikeActivityModel(source);
        }

        @Override
        public LikeActivityModel[] newArray(int size) {
            return new LikeActivityModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing new data to Parcelable
     * Order of data is important
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Maps each JSON model one to one, in list order, passing its id, dates, links, texts and read
     * flag straight into the constructor. An empty input gives an empty list, and a null input
     * throws NullPointerException in the loop.
     */
    public static List<LikeActivityModel> fromJsonModels(List<LikeActivityJsonModel> models) {
        ArrayList<LikeActivityModel> likeActivityModels = new ArrayList<>();
        for (LikeActivityJsonModel model : models) {
            likeActivityModels.add(new LikeActivityModel(model.getId(), model.getAdd_date_nice(),
                    model.getAction_target_link(), model.getAvatar(), model.getLogin(), model.getText(), model.getPinTitle(), model.getPinThumb(),
                    model.isFor_user_read()));
        }
        return likeActivityModels;
    }
}

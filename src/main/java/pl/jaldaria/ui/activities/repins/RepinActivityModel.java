/*
 * Repin-specific activity model that converts API JSON models into list items and is Parcelable,
 * passing both parcel reading and writing to ActivityModel so that their field order matches.
 */
package pl.jaldaria.ui.activities.repins;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.activities.RepinActivityJsonModel;
import pl.jaldaria.ui.activities.ActivityModel;

class RepinActivityModel extends ActivityModel implements Parcelable {
    RepinActivityModel(long id,
                       String add_date_nice,
                       final String action_target_link,
                       String avatar,
                       final String login,
                       String text,
                       String pinTitle,
                       String pinThumb,
                       boolean for_user_read) {
        super(id, add_date_nice, action_target_link, avatar, login, text, pinTitle, pinThumb, for_user_read);
    }

    private RepinActivityModel(Parcel in) {
        super(in);
    }

    /**
     * Copies each JSON model field by field in list order; an empty input gives an empty list, and
     * a null input throws in the loop.
     */
    public static List<RepinActivityModel> fromJsonModels(List<RepinActivityJsonModel> models) {
        ArrayList<RepinActivityModel> repinActivityModels = new ArrayList<>();
        for (RepinActivityJsonModel model : models) {
            repinActivityModels.add(new RepinActivityModel(
                    model.getId(),
                    model.getAdd_date_nice(),
                    model.getAction_target_link(),
                    model.getAvatar(),
                    model.getLogin(),
                    model.getText(),
                    model.getPinTitle(),
                    model.getPinThumb(),
                    model.isFor_user_read()
            ));
        }
        return repinActivityModels;
    }

    /**
     * Parcelable needs this CREATOR to rebuild instances; it uses the private constructor, which
     * reads the parcel through super(in) in the order that writeToParcel wrote it.
     */
    public static final Creator<RepinActivityModel> CREATOR = new Creator<RepinActivityModel>() {
        @Override
        public RepinActivityModel createFromParcel(Parcel source) {
            return new RepinActivityModel(source);
        }

        @Override
        public RepinActivityModel[] newArray(int size) {
            return new RepinActivityModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}

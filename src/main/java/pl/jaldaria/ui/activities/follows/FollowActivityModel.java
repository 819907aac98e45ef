/*
 * Holds one follow activity: the shared activity fields plus whether it concerns a board, whether
 * it is tagged, and the board title. fromJsonModels builds these from JSON response models. The
 * Parcel constructor and writeToParcel carry one across components, with the parent's fields
 * written first.
 */
package pl.jaldaria.ui.activities.follows;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.activities.FollowActivityJsonModel;
import pl.jaldaria.ui.activities.ActivityModel;

class FollowActivityModel extends ActivityModel implements Parcelable {

    private final boolean isBoard, isTagged;
    private final String boardTitle;

    FollowActivityModel(long id, String add_date_nice, String action_target_link, String avatar, String login, String text, String pinTitle, String pinThumb, boolean for_user_read, boolean isBoard, boolean isTagged, String boardTitle) {
        super(id, add_date_nice, action_target_link, avatar, login, text, pinTitle, pinThumb, for_user_read);
        this.isBoard = isBoard;
        this.isTagged = isTagged;
        this.boardTitle = boardTitle;
    }

    /**
     * The two flags are read in the order writeToParcel writes them, isTagged then isBoard.
     * Swapping either side would exchange them silently: with isBoard true and isTagged false, the
     * bytes 0 then 1 would be read back as a tagged, non-board follow.
     */
    private FollowActivityModel(Parcel in) {
        super(in);
        this.isTagged = in.readByte() != 0;
        this.isBoard = in.readByte() != 0;
        this.boardTitle = in.readString();
    }

    /**
     * Builds one model per JSON entry, in input order; an empty list yields an empty list.
     */
    public static List<FollowActivityModel> fromJsonModels(List<FollowActivityJsonModel> models) {
        ArrayList<FollowActivityModel> followActivityModels = new ArrayList<>();
        for (FollowActivityJsonModel model : models) {
            // model.isTag() supplies isTagged, and model.getBoardTitle() supplies boardTitle.
            followActivityModels.add(new FollowActivityModel(model.getId(), model.getAdd_date_nice(), model.getAction_target_link(), model.getAvatar(), model.getLogin(), model.getText(), model.getPinTitle(), model.getPinThumb(), model.isFor_user_read(), model.isBoard(), model.isTag(), model.getBoardTitle()));
        }
        return followActivityModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean is stored as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        dest.writeByte(isTagged ? (byte) 1 : (byte) 0);
        dest.writeByte(isBoard ? (byte) 1 : (byte) 0);
        dest.writeString(this.boardTitle);
    }

    public static final Creator<FollowActivityModel> CREATOR = new Creator<FollowActivityModel>() {
        @Override
        public FollowActivityModel createFromParcel(Parcel source) {
            return new FollowActivityModel(source);
        }

        @Override
        public FollowActivityModel[] newArray(int size) {
            return new FollowActivityModel[size];
        }
    };

    public String getBoardTitle() {
        return boardTitle;
    }

    public boolean isBoard() {
        return isBoard;
    }

    public boolean isTagged() {
        return isTagged;
    }

}

/*
 * Holds one comment activity: the fields shared by every activity plus the comment's own text.
 * fromJsonModels turns a list of JSON response models into these objects. The Parcel constructor
 * and writeToParcel carry one across Android components, with the parent's fields always written
 * and read before commentContent.
 */
package pl.jaldaria.ui.activities.comments;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.activities.CommentActivityJsonModel;
import pl.jaldaria.ui.activities.ActivityModel;

class CommentActivityModel extends ActivityModel implements Parcelable {

    private final String commentContent;

    CommentActivityModel(long id, String add_date_nice, String action_target_link, String avatar, String login, String text, String pinTitle, String pinThumb, boolean for_user_read, String commentContent) {
        super(id, add_date_nice, action_target_link, avatar, login, text, pinTitle, pinThumb, for_user_read);
        this.commentContent = commentContent;
    }

    /**
     * Reads the parent's fields first through super(in), then the comment text; this order must
     * match writeToParcel, or each later field is read from the wrong position.
     */
    private CommentActivityModel(Parcel in) {
        super(in);
        this.commentContent = in.readString();
    }

    /**
     * Copies each JSON model field by field into a new list, in input order; an empty input gives
     * an empty list, and a null list throws NullPointerException from the for-each loop.
     */
    public static List<CommentActivityModel> fromJsonModels(List<CommentActivityJsonModel> models) {
        ArrayList<CommentActivityModel> commentActivityModels = new ArrayList<>();
        for (CommentActivityJsonModel model : models) {
            commentActivityModels.add(new CommentActivityModel(model.getId(), model.getAdd_date_nice(), model.getAction_target_link(), model.getAvatar(), model.getLogin(), model.getText(), model.getPinTitle(), model.getPinThumb(), model.isFor_user_read(), model.getCommentContent()));
        }
        return commentActivityModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.commentContent);
    }

    public static final Creator<CommentActivityModel> CREATOR = new Creator<CommentActivityModel>() {
        @Override
        public CommentActivityModel createFromParcel(Parcel source) {
            return new CommentActivityModel(source);
        }

        @Override
        public CommentActivityModel[] newArray(int size) {
            return new CommentActivityModel[size];
        }
    };

    public String getCommentContent() {
        return commentContent;
    }
}

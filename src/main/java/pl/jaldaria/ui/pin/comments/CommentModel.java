/*
 * Immutable view model of a single comment, built from the JSON models and passed between
 * components as a Parcelable. getCommentsList converts a page of server comments and marks a
 * comment as an answer when it has a parent login. getSpannableComment renders the HTML text and
 * highlights the parent login inside it. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package pl.jaldaria.ui.pin.comments;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.pin.comments.CommentJsonModel;

public class CommentModel implements Parcelable {
    public static final int COMMENTS_PER_PAGE = 20;
    /**
     * showAllBtn compares the comment count against this preview limit.
     */
    public static final int MAX_COMMENTS_FOR_PREVIEW = 3;
    public final long id;
    public final String login;
    public final String commentedUserAva;
    public final String commentTime;
    public final boolean isAnswer;
    private final String parentLogin;
    private final String comment;
    /**
     * The counters are not final, so they can change after the model is built.
     */
    public int likesCount;
    public int dislikesCount;

    private CommentModel(long id, String login, String parentLogin, String commentedUserAva, String commentText, String commentTime, boolean isAnswer, int likesCount, int dislikesCount) {
        this.id = id;
        this.login = login;
        this.parentLogin = parentLogin;
        this.commentedUserAva = commentedUserAva;
        this.commentTime = commentTime;
        this.comment = commentText;
        this.isAnswer = isAnswer;
        this.likesCount = likesCount;
        this.dislikesCount = dislikesCount;
    }

    /**
     * Reads in the same order writeToParcel writes; isAnswer travels as one byte, where any
     * non-zero value means true.
     */
    private CommentModel(Parcel in) {
        this.id = in.readLong();
        this.login = in.readString();
        this.parentLogin = in.readString();
        this.commentedUserAva = in.readString();
        this.commentTime = in.readString();
        this.comment = in.readString();
        this.likesCount = in.readInt();
        this.dislikesCount = in.readInt();
        this.isAnswer = in.readByte() != 0;
    }

    /**
     * isAnswer is true only when parent_login is non-empty. The caller's list is emptied
     * afterwards, so it must be mutable and must not be reused.
     */
    public static List<CommentModel> getCommentsList(final List<CommentJsonModel> commentJsonModels) {
        final ArrayList<CommentModel> commentModels = new ArrayList<>();

        for (CommentJsonModel commentJsonModel : commentJsonModels) {
            commentModels.add(new CommentModel(commentJsonModel.id, commentJsonModel.login, commentJsonModel.parent_login, commentJsonModel.avatar, commentJsonModel.content, commentJsonModel.add_date_ago, !TextUtils.isEmpty(commentJsonModel.parent_login), commentJsonModel.likes_count, commentJsonModel.dislikes_count));
        }

        commentJsonModels.clear();
        return commentModels;
    }

    /**
     * Four comments return true; three or fewer fit in the preview and return false.
     */
    public static boolean showAllBtn(int size) {
        return size > MAX_COMMENTS_FOR_PREVIEW;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.login);
        dest.writeString(this.parentLogin);
        dest.writeString(this.commentedUserAva);
        dest.writeString(this.commentTime);
        dest.writeString(this.comment);
        dest.writeInt(this.likesCount);
        dest.writeInt(this.dislikesCount);
        dest.writeByte(isAnswer ? (byte) 1 : (byte) 0);
    }

    /**
     * Builds the spannable from the HTML-rendered text, not the raw markup.
     */
    public SpannableString getSpannableComment(int color) {
        final SpannableString spannableString = new SpannableString(Html.fromHtml(comment));

        if (!TextUtils.isEmpty(parentLogin)) {
            // search in the rendered text, the spans are set on it
            final int startIndex = spannableString.toString().indexOf(parentLogin);

            // Only the first occurrence is highlighted. Example: the rendered text "@anna hi" with
            // parentLogin "anna" gives startIndex 1 and lastIndex 5, so characters 1 to 4 get the
            // color and bold spans. When the login is absent the text stays plain.
            if (startIndex > -1) {
                final int lastIndex = startIndex + parentLogin.length();
                spannableString.setSpan(new ForegroundColorSpan(color), startIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


        return spannableString;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id=" + id +
                ", login='" + login + '\'' +
                ", commentedUserAva='" + commentedUserAva + '\'' +
                ", commentTime='" + commentTime + '\'' +
                ", comment='" + comment + '\'' +
                ", isAnswer=" + isAnswer +
                ", likesCount=" + likesCount +
                ", dislikesCount=" + dislikesCount +
                '}';
    }

    public enum Rate {
        DISLIKE, LIKE
    }

    /**
     * The Parcelable framework uses this creator to rebuild models from a Parcel and to allocate
     * arrays of them.
     */
    public static Parcelable.Creator<CommentModel> CREATOR = new Parcelable.Creator<CommentModel>() {
        public CommentModel createFromParcel(Parcel source) {
            return new CommentModel(source);
        }

        public CommentModel[] newArray(int size) {
            return new CommentModel[size];
        }
    };
}

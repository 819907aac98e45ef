package pl.jaldaria.ui.activities;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * One activity entry. text carries the placeholders __USER__, __PIN__ and __BOARD__, which
 * getSpannableString turns into a readable line.
 */
public class ActivityModel implements Parcelable {

    private static final String STRING_USER_FORMAT = "__USER__";
    private static final String STRING_PIN_FORMAT = "__PIN__";
    private static final String BOARD_FORMAT = "__BOARD__";

    private final long id;
    private final String add_date_nice;
    private final String action_target_link;
    private final String avatar;
    private final String login;
    private final String text;
    private final String pinTitle;
    private final String pinThumb;
    private boolean for_user_read;

    public ActivityModel(long id, String add_date_nice,
                         String action_target_link, String avatar, String login, String text,
                         String pinTitle, String pinThumb, boolean for_user_read) {
        this.id = id;
        this.add_date_nice = add_date_nice;
        this.action_target_link = action_target_link;
        this.avatar = avatar;
        this.login = login;
        this.text = text;
        this.pinTitle = pinTitle;
        this.pinThumb = pinThumb;
        this.for_user_read = for_user_read;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both methods.
     */
    protected ActivityModel(Parcel in) {
        id = in.readLong();
        add_date_nice = in.readString();
        action_target_link = in.readString();
        avatar = in.readString();
        login = in.readString();
        text = in.readString();
        pinTitle = in.readString();
        pinThumb = in.readString();
        // The flag travels as one byte: 1 for read, 0 for unread.
        for_user_read = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getAdd_date_nice() {
        return add_date_nice;
    }

    public String getAction_target_link() {
        return action_target_link;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLogin() {
        return login;
    }

    public String getText() {
        return text;
    }

    public String getPinTitle() {
        return pinTitle;
    }

    public String getPinThumb() {
        return pinThumb;
    }

    public boolean isRead() {
        return for_user_read;
    }

    /**
     * Read state only moves one way; nothing in this class clears it.
     */
    public void setRead() {
        this.for_user_read = true;
    }

    /**
     * Swaps __USER__ for the login (empty if login is null), drops the pin and board placeholders,
     * trims, and appends a colon. text must not be null. Example: "__USER__ commented __PIN__"
     * with login "ann" gives "ann commented:".
     */
    private String getReadableTextWithoutLastFormat() {
        StringBuilder readableText = new StringBuilder(
                text.replace(STRING_USER_FORMAT, login != null ? login : "").replace(STRING_PIN_FORMAT, "")
                        .replace(BOARD_FORMAT, "").trim());
        readableText.append(":");
        return readableText.toString();
    }

    public SpannableString getSpannableString(int mainColor) {
        String readable = getReadableTextWithoutLastFormat();
        SpannableString spannedReadable = new SpannableString(readable);

        // Only the first occurrence of the login is coloured and bolded. With no login, or with
        // the login not found, the text comes back unstyled.
        if (!TextUtils.isEmpty(login)) {
            int start = readable.indexOf(login);

            if(start > -1) {
                int end = start + login.length();

                spannedReadable.setSpan(new ForegroundColorSpan(mainColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannedReadable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannedReadable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor.
        dest.writeLong(id);
        dest.writeString(add_date_nice);
        dest.writeString(action_target_link);
        dest.writeString(avatar);
        dest.writeString(login);
        dest.writeString(text);
        dest.writeString(pinTitle);
        dest.writeString(pinThumb);
        dest.writeByte((byte) (for_user_read ? 1 : 0));
    }

    public static final Parcelable.Creator<ActivityModel> CREATOR = new Parcelable.Creator<ActivityModel>() {
        @Override
        public ActivityModel createFromParcel(Parcel in) {
            return new ActivityModel(in);
        }

        @Override
        public ActivityModel[] newArray(int size) {
            return new ActivityModel[size];
        }
    };

    @Override
    public String toString() {
        return "ActivityModel{" +
                "id=" + id +
                ", add_date_nice='" + add_date_nice + '\'' +
                ", action_target_link='" + action_target_link + '\'' +
                ", avatar='" + avatar + '\'' +
                ", login='" + login + '\'' +
                ", text='" + text + '\'' +
                ", pinTitle='" + pinTitle + '\'' +
                ", pinThumb='" + pinThumb + '\'' +
                ", for_user_read=" + for_user_read +
                '}';
    }
}

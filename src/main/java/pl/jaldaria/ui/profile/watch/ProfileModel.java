/*
 * Holds one user's profile counts, text details and the official and followed flags, built from a
 * ProfileResponse by getProfile and passed between Android components as a Parcelable. getProfile
 * reads every value from the response's user_data except followed, which comes from the response's
 * own user_followed field, and it turns both integer flags into booleans that are true when
 * nonzero. writeToParcel and the private Parcel constructor work as a pair: a parcel stores values
 * in sequence with no names, so both must keep the same field order. The counts, id and official
 * are final, while avatar, bio, location and followed stay mutable and are changed in place after
 * loading.
 */
package pl.jaldaria.ui.profile.watch;

import android.os.Parcel;
import android.os.Parcelable;

import pl.jaldaria.api.response.profile.ProfileResponse;

public class ProfileModel implements Parcelable {
    public final long id;
    public final int liked_count;
    public final int boards_count;
    public final int pins_count;
    public final int followers_count;
    public final int following_boards_count;
    public final int following_count;
    public String avatar;
    public String bio;
    public String location;
    public final boolean official;
    public boolean followed;

    public ProfileModel(long id, int liked_count, int boards_count, int pins_count, int followers_count, int following_boards_count, int following_count,
                        String avatar, String bio, String location, boolean official, boolean followed) {
        this.id = id;
        this.liked_count = liked_count;
        this.boards_count = boards_count;
        this.pins_count = pins_count;
        this.followers_count = followers_count;
        this.following_boards_count = following_boards_count;
        this.following_count = following_count;
        this.avatar = avatar;
        this.bio = bio;
        this.location = location;
        this.official = official;
        this.followed = followed;
    }

    /**
     * The avatar comes from user_data.bigavatar. Every value except followed is read through
     * user_data, so a response whose user_data is null throws NullPointerException here.
     */
    public static ProfileModel getProfile(ProfileResponse profileResponse) {
        return new ProfileModel(
                profileResponse.user_data.id,
                profileResponse.user_data.liked_count,
                profileResponse.user_data.boards_count,
                profileResponse.user_data.pins_count,
                profileResponse.user_data.followers_count,
                profileResponse.user_data.following_boards_count,
                profileResponse.user_data.following_count,
                profileResponse.user_data.bigavatar,
                profileResponse.user_data.bio,
                profileResponse.user_data.location,
                profileResponse.user_data.official != 0,
                profileResponse.user_followed != 0
        );
    }

    @Override
    public int describeContents() {
        // Returns 0 because only primitives and strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.liked_count);
        dest.writeInt(this.boards_count);
        dest.writeInt(this.pins_count);
        dest.writeInt(this.followers_count);
        dest.writeInt(this.following_boards_count);
        dest.writeInt(this.following_count);
        dest.writeString(this.avatar);
        dest.writeString(this.bio);
        dest.writeString(this.location);
        // Each boolean takes one byte, 1 for true and 0 for false; the reading constructor treats
        // any nonzero byte as true.
        dest.writeByte(official ? (byte) 1 : (byte) 0);
        dest.writeByte(followed ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Moving one read, for example swapping
     * pins_count and boards_count, would silently put values into the wrong fields without any
     * error.
     */
    private ProfileModel(Parcel in) {
        this.id = in.readLong();
        this.liked_count = in.readInt();
        this.boards_count = in.readInt();
        this.pins_count = in.readInt();
        this.followers_count = in.readInt();
        this.following_boards_count = in.readInt();
        this.following_count = in.readInt();
        this.avatar = in.readString();
        this.bio = in.readString();
        this.location = in.readString();
        this.official = in.readByte() != 0;
        this.followed = in.readByte() != 0;
    }

    /**
     * Android rebuilds parcelled instances through this public static CREATOR field. newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<ProfileModel> CREATOR = new Creator<ProfileModel>() {
        public ProfileModel createFromParcel(Parcel source) {
            return new ProfileModel(source);
        }

        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };
}

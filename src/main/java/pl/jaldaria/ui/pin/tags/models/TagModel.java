/*
 * Holds a tag ready for display and lets it travel in a Parcel. getTagModelList builds it from
 * server JSON: a leading '@' marks a user tag and is stripped from the name. The creator id is
 * kept so that views can decide who may remove the tag.
 */
package pl.jaldaria.ui.pin.tags.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.pin.tag.TagJsonModel;

public class TagModel implements Parcelable {
    public final String name;
    public final boolean is_user;
    public final long creator_id;

    /**
     * Reads the fields in the same order writeToParcel writes them: name, is_user as 1 or 0, then
     * creator_id. Changing the order on one side alone breaks unparcelling.
     */
    TagModel(Parcel in) {
        this.name = in.readString();
        this.is_user = in.readInt() == 1;
        this.creator_id = in.readLong();
    }

    private TagModel(String name, boolean is_user, long creator) {
        this.name = name;
        this.is_user = is_user;
        this.creator_id = creator;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(is_user ? 1 : 0);
        out.writeLong(creator_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TagModel> CREATOR
            = new Parcelable.Creator<TagModel>() {
        public TagModel createFromParcel(Parcel in) {
            return new TagModel(in);
        }

        public TagModel[] newArray(int size) {
            return new TagModel[size];
        }
    };

    public static List<TagModel> getTagModelList(List<TagJsonModel> tagArrayList) {
        List<TagModel> list = null;

        if (tagArrayList != null) {
            list = new ArrayList<>();

            for (TagJsonModel tag : tagArrayList) {
                final String userTag = "@";
                boolean is_user = false;
                String name = tag.tag;
                if (name.startsWith(userTag)) {
                    is_user = true;
                    name = name.substring(1);
                }
                list.add(new TagModel(name, is_user, tag.user_id));
            }
        }

        return list;
    }
}

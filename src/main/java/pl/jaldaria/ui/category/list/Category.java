/*
 * Wraps each server category as a title and a link, parcels it between screens, and turns it into
 * an Argument that pairs the link with the popular-or-newest choice. Argument parcels the same
 * way.
 */
package pl.jaldaria.ui.category.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.category.CategoryJsonModel;

/**
 * A category of the right-hand menu. It turns into a popular or newest pin-list argument.
 */
public class Category implements Parcelable {
    public final String title;
    private final String link;

    private Category(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public static ArrayList<Category> getFromResponse(List<CategoryJsonModel> categories) {
        // Makes one Category per model in list order. A null list throws a NullPointerException
        // from the for-each, and an empty one gives an empty list.
        ArrayList<Category> result = new ArrayList<>();
        for (CategoryJsonModel category : categories) {
            result.add(new Category(category.title, category.getLink()));
        }
        return result;
    }

    /**
     * Each call builds a new Argument from this category's link. The private link leaves Category
     * only through an Argument or a Parcel.
     */
    public Argument getArgument(boolean popular) {
        return new Argument(popular, link);
    }

    /**
     * The adapter row shows this text.
     */
    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the title, then the link. createFromParcel reads them in this order, and Java
        // evaluates the constructor arguments left to right, so the first readString becomes the
        // title.
        dest.writeString(title);
        dest.writeString(link);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source.readString(), source.readString());
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Sort order and category link for PinsFragment.
     */
    public static class Argument implements Parcelable {
        private final boolean popular;
        private final String link;

        private Argument(boolean popular, String link) {
            this.popular = popular;
            this.link = link;
        }

        public boolean isPopular() {
            return popular;
        }

        public String getLink() {
            return link;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flag is written as a byte, 1 for popular and 0 otherwise, which readByte() != 0
            // turns back into the boolean.
            dest.writeByte(popular ? (byte) 1 : (byte) 0);
            dest.writeString(link);
        }

        public static final Parcelable.Creator<Argument> CREATOR = new Parcelable.Creator<Argument>() {
            @Override
            public Argument createFromParcel(Parcel source) {
                return new Argument(source.readByte() != 0, source.readString());
            }

            @Override
            public Argument[] newArray(int size) {
                return new Argument[size];
            }
        };
    }
}

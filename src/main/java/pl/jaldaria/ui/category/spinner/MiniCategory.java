/*
 * Reduces category JSON models to parcelable id and title pairs for a spinner, with the category
 * whose id is 76 moved to the front of the list. Parceling writes the title then the id, and the
 * Parcel constructor reads them back in that same order.
 */
package pl.jaldaria.ui.category.spinner;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.category.CategoryJsonModel;

public class MiniCategory implements Parcelable {

    private static final int POZOSTALE_CATEGORY_ID = 76;

    public final String title;
    public final int id;

    private MiniCategory(int id, String title) {
        this.title = title;
        this.id = id;
    }

    private MiniCategory(Parcel source) {
        title = source.readString();
        id = source.readInt();
    }

    /**
     * Builds a new list and empties the caller's list afterwards. For ids [3, 76, 5] the result is
     * [76, 3, 5]; if 76 appeared twice, the later one would end up first. An empty input gives an
     * empty list.
     */
    public static ArrayList<MiniCategory> getMiniCategories(List<CategoryJsonModel> categoryJsonModels) {
        ArrayList<MiniCategory> miniCategories = new ArrayList<>();
        for (CategoryJsonModel categoryJsonModel : categoryJsonModels) {
            MiniCategory miniCategory = new MiniCategory(categoryJsonModel.id, categoryJsonModel.title);
            if (miniCategory.id == POZOSTALE_CATEGORY_ID) {
                miniCategories.add(0, miniCategory);
            } else {
                miniCategories.add(miniCategory);
            }
        }
        categoryJsonModels.clear();
        return miniCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(id);
    }

    public static final Parcelable.Creator<MiniCategory> CREATOR
            = new Parcelable.Creator<MiniCategory>() {

        @Override
        public MiniCategory createFromParcel(Parcel source) {
            return new MiniCategory(source);
        }

        @Override
        public MiniCategory[] newArray(int size) {
            return new MiniCategory[size];
        }
    };
}

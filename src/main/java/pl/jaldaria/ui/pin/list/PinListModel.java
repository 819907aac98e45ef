/*
 * Parcelable display model of one pin in a list, built from the API's JSON models. getFromJsonList
 * converts a batch: it picks the thumbnail for the requested size, turns counts into short strings
 * and the height into a ratio, and maps 0/1 flags to booleans. Every field is final except title
 * and liked, which PinsAdapter changes in place when a pin is renamed or liked.
 */
package pl.jaldaria.ui.pin.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.pin.list.PinListJsonModel;
import pl.jaldaria.ui.pin.PinDimensionManager;

@SuppressWarnings("unused")
public class PinListModel implements Parcelable {

    /**
     * Counts above this are shown in thousands.
     */
    private final static int K_DIVIDER = 1000;
    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public final static Creator<PinListModel> CREATOR = new Parcelable.Creator<PinListModel>() {
        @Override
        public PinListModel createFromParcel(Parcel in) {
            return new PinListModel(in);
        }

        @Override
        public PinListModel[] newArray(int size) {
            return new PinListModel[size];
        }
    };
    public final long id;
    public final String views_amount;
    public final String likes_amount;
    public final String repins_amount;
    public final String comments_amount;
    /**
     * Thumbnail height divided by the big size's width, as computed by measureRatio.
     */
    public final float ratio;
    public final String image_link;
    public final String download_link;
    public final String pin_link;
    public final boolean has_price;
    public final float price;
    public final int price_diff;
    public final boolean is_movie;
    public final String show_pixel;
    public String title;
    public boolean liked = false;

    /**
     * The parameter order differs from the parcel order: title comes second here but is written
     * after is_movie.
     */
    public PinListModel(long id,
                        String title,
                        String views_amount,
                        String likes_amount,
                        String repins_amount,
                        String comments_amount,
                        float ratio,
                        String image_link,
                        String download_link,
                        String pin_link,
                        boolean has_price,
                        float price,
                        int price_diff,
                        boolean is_movie,
                        boolean liked,
                        String show_pixel
    ) {
        this.id = id;
        this.views_amount = views_amount;
        this.likes_amount = likes_amount;
        this.repins_amount = repins_amount;
        this.comments_amount = comments_amount;
        this.ratio = ratio;
        this.image_link = image_link;
        this.download_link = download_link;
        this.pin_link = pin_link;
        this.has_price = has_price;
        this.price = price;
        this.price_diff = price_diff;
        this.is_movie = is_movie;
        this.liked = liked;
        this.title = title;
        this.show_pixel = show_pixel;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. A field added to one method
     * but not the other shifts every later read.
     */
    private PinListModel(Parcel in) {
        this.id = in.readLong();
        this.views_amount = in.readString();
        this.likes_amount = in.readString();
        this.repins_amount = in.readString();
        this.comments_amount = in.readString();
        this.ratio = in.readFloat();
        this.image_link = in.readString();
        this.download_link = in.readString();
        this.pin_link = in.readString();
        this.has_price = (in.readByte() != 0);
        this.price = in.readFloat();
        this.price_diff = in.readInt();
        this.is_movie = in.readByte() != 0;
        this.title = in.readString();
        this.liked = (in.readByte() != 0);

        show_pixel = in.readString();
    }

    /**
     * Any size other than MEDIUM uses the big thumbnail, yet the ratio is always taken from the
     * big thumbnail's height. The input list is cleared after conversion, so the caller's list is
     * empty on return. An empty input gives an empty result.
     */
    public static ArrayList<PinListModel> getFromJsonList(List<PinListJsonModel> pinJsonModels,
                                                          PinDimensionManager.Size size) {
        ArrayList<PinListModel> pinListModels = new ArrayList<>();

        String link;
        for (PinListJsonModel pinJsonModel : pinJsonModels) {
            switch (size) {
                case MEDIUM:
                    link = pinJsonModel.thumb_medium;
                    break;
                default:
                    link = pinJsonModel.thumb_big;
                    break;
            }
            pinListModels.add(new PinListModel(
                    pinJsonModel.pin_id,
                    pinJsonModel.title,
                    getDividedText(pinJsonModel.global_views),
                    getDividedText(pinJsonModel.global_likes_count),
                    getDividedText(pinJsonModel.global_repins_count),
                    getDividedText(pinJsonModel.global_comments_count),
                    measureRatio(pinJsonModel.thumb_big_height),
                    link,
                    pinJsonModel.image_full,
                    pinJsonModel.link,
                    pinJsonModel.has_price == 1,
                    pinJsonModel.price,
                    pinJsonModel.price_diff,
                    pinJsonModel.is_movie == 1,
                    pinJsonModel.pin_liked == 1,
                    pinJsonModel.show_pixel
            ));
        }
        pinJsonModels.clear();

        return pinListModels;
    }

    /**
     * Integer division truncates: 1500 gives "1k" and 2999 gives "2k". Exactly 1000 is not above
     * the divider, so it stays "1000". Smaller and negative values are shown unchanged.
     */
    private static String getDividedText(int amount) {
        if (amount > K_DIVIDER) {
            return Integer.toString(amount / K_DIVIDER) + "k";
        }
        return Integer.toString(amount);
    }

    /**
     * Height over width for a thumbnail scaled to the big width; a height equal to that width
     * gives 1.0.
     */
    public static float measureRatio(int pin_height) {
        return (float) pin_height / PinDimensionManager.Size.BIG.getWidth();
    }

    @Override
    public String toString() {
        return "PinListModel{" +
                "id=" + id +
                ", views_amount='" + views_amount + '\'' +
                ", likes_amount='" + likes_amount + '\'' +
                ", repins_amount='" + repins_amount + '\'' +
                ", comments_amount='" + comments_amount + '\'' +
                ", ratio=" + ratio +
                ", image_link='" + image_link + '\'' +
                ", download_link='" + download_link + '\'' +
                ", pin_link='" + pin_link + '\'' +
                ", has_price=" + has_price +
                ", price=" + price +
                ", price_diff=" + price_diff +
                ", is_movie=" + is_movie +
                ", title='" + title + '\'' +
                ", liked=" + liked +
                ", show_pixel=" + show_pixel +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 for true. On reading, any non-zero byte counts as
     * true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.views_amount);
        dest.writeString(this.likes_amount);
        dest.writeString(this.repins_amount);
        dest.writeString(this.comments_amount);
        dest.writeFloat(this.ratio);
        dest.writeString(this.image_link);
        dest.writeString(this.download_link);
        dest.writeString(this.pin_link);
        dest.writeByte(has_price ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.price);
        dest.writeInt(this.price_diff);
        dest.writeByte(is_movie ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeByte(liked ? (byte) 1 : (byte) 0);
        dest.writeString(this.show_pixel);
    }
}

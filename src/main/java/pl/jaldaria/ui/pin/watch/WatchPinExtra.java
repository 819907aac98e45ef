/*
 * Carries what WatchPinActivity needs to open a pin, either a list model or a bare link, as an
 * intent extra. With a list model, the link is taken from its pin_link, so getPinFullLink agrees
 * with the model.
 */
package pl.jaldaria.ui.pin.watch;

import android.os.Parcel;
import android.os.Parcelable;

import pl.jaldaria.ui.pin.list.PinListModel;

public class WatchPinExtra implements Parcelable {
    private final PinListModel listModel;
    private final String pinFullLink;

    /**
     * The link argument is used only when pinListModel is null; a null model together with a null
     * link makes the activity close.
     */
    public WatchPinExtra(PinListModel pinListModel, String link) {
        this.listModel = pinListModel;
        if(pinListModel != null) {
            this.pinFullLink = listModel.pin_link;
        } else {
            this.pinFullLink = link;
        }
    }

    public static final Creator<WatchPinExtra> CREATOR = new Creator<WatchPinExtra>() {
        public WatchPinExtra createFromParcel(Parcel source) {
            return new WatchPinExtra(source);
        }

        public WatchPinExtra[] newArray(int size) {
            return new WatchPinExtra[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them, model first and then link;
     * changing one order requires changing the other.
     */
    private WatchPinExtra(Parcel in) {
        this.listModel = in.readParcelable(PinListModel.class.getClassLoader());
        this.pinFullLink = in.readString();
    }

    public boolean hasListModel() {
        return this.listModel != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.listModel, 0);
        dest.writeString(this.pinFullLink);
    }

    public PinListModel getListModel() {
        return listModel;
    }

    public String getPinFullLink() {
        return pinFullLink;
    }
}

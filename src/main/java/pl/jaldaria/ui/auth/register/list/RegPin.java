/*
 * Models one selectable pin of the registration list and converts a page of server pin models into
 * such pins.
 */
package pl.jaldaria.ui.auth.register.list;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.pin.list.PinListJsonModel;
import pl.jaldaria.ui.pin.PinDimensionManager;
import pl.jaldaria.ui.pin.list.PinListModel;

class RegPin {

    public final long pin_id;
    public final String imageUrl;
    public final float ratio;
    /**
     * Mutable flag that RegAdapter.selectPin toggles; every new pin starts unselected.
     */
    public boolean selected = false;

    private RegPin(long pin_id, String imageUrl, float ratio) {
        this.pin_id = pin_id;
        this.imageUrl = imageUrl;
        this.ratio = ratio;
    }

    public static ArrayList<RegPin> getFromResponse(List<PinListJsonModel> pinJsonModels, PinDimensionManager.Size size) {
        ArrayList<RegPin> regPins = new ArrayList<>();

        String imageLinkForSize;
        // A MEDIUM size takes the medium thumbnail and any other size takes the big one, but the
        // ratio is always measured from the big thumbnail's height.
        for (PinListJsonModel pinJsonModel : pinJsonModels) {
            switch (size) {
                case MEDIUM:
                    imageLinkForSize = pinJsonModel.thumb_medium;
                    break;
                default:
                    imageLinkForSize = pinJsonModel.thumb_big;
            }
            regPins.add(new RegPin(pinJsonModel.pin_id, imageLinkForSize, PinListModel.measureRatio(pinJsonModel.thumb_big_height)));
        }

        // Empties the caller's list after conversion, so the response's pin list is empty
        // afterwards.
        pinJsonModels.clear();

        return regPins;
    }

}

/*
 * Holds the registration pin list behind a grid and lets the user toggle pins on and off, with at
 * most five selected at once. Pages of pins are appended through add. Each row is drawn by a
 * recycled RegPinView with alternating stripe colours. The ids of the selected pins are gathered
 * for the next registration step.
 */
package pl.jaldaria.ui.auth.register.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;

@EBean
class RegAdapter extends BaseAdapter {

    @App
    ZApplication app;

    /**
     * Keeps every pin added so far, in arrival order. Positions passed to the other methods index
     * into this list, and the pins' selected flags are the only selection state.
     */
    private final ArrayList<RegPin> mData = new ArrayList<>();

    public void add(ArrayList<RegPin> pins) {
        if (pins != null) {
            mData.addAll(pins);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RegPin getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The pin's own id is returned as the row id.
        return getItem(position).pin_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RegPinView regPinView;
        if (convertView == null) {
            regPinView = RegPinView_.build(parent.getContext());
        } else {
            regPinView = (RegPinView) convertView;
        }

        // Even and odd positions get different stripe colours, so rows 0, 2 and 4 share the green
        // colour and rows 1 and 3 share the gray one.
        regPinView.bind(position % 2 == 0, getItem(position));

        return regPinView;
    }

    public void selectPin(int position) {
        RegPin pin = getItem(position);
        // Only selecting is capped. With five pins already chosen, a sixth tap shows a message and
        // changes nothing, while deselecting always goes through.
        if (!pin.selected && countSelected() >= 5) {
            app.getToaster().showMessage(R.string.dialog_to_much_msg);
        } else {
            pin.selected = !pin.selected;
            mData.set(position, pin);
            notifyDataSetChanged();
        }
    }

    /**
     * Scans the whole list on each call, so the cost grows with the number of loaded pins.
     */
    public int countSelected() {
        int count = 0;
        for (RegPin pin : mData) {
            if (pin.selected) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<Long> getSelectedIds() {
        ArrayList<Long> ids = new ArrayList<>();
        for (RegPin pin : mData) {
            if (pin.selected) {
                ids.add(pin.pin_id);
            }
        }
        return ids;
    }

}

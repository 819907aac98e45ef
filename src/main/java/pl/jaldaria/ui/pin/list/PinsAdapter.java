/*
 * List adapter over a growing list of pins, each drawn by a reused GridPinView cell. Pins are
 * appended in batches and changed in place by id for likes, renames and removal. Each change ends
 * with a data-set notification so the list redraws.
 */
package pl.jaldaria.ui.pin.list;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class PinsAdapter extends BaseAdapter {
    private final ArrayList<PinListModel> mData = new ArrayList<>();
    /**
     * Caches the parity of each position passed to cells.
     */
    private final SparseArrayCompat<Boolean> isEvenList = new SparseArrayCompat<>();

    public void add(List<PinListModel> pins) {
        if (pins != null) {
            this.mData.addAll(pins);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    @Override
    public PinListModel getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    /**
     * A recycled view is cast to GridPinView; when there is none, a new cell is built and inflated
     * through GridPinView_.build.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup vGroup) {
        GridPinView gridPinView;
        if (convertView == null) {
            gridPinView = GridPinView_.build(vGroup.getContext());
        } else {
            gridPinView = (GridPinView) convertView;
        }

        gridPinView.bind(isEven(position), getItem(position));

        return gridPinView;
    }

    public void updatePin(PinListModel pin, int position) {
        if (pin != null) {
            this.mData.set(position, pin);
            notifyDataSetChanged();
        }
    }

    /**
     * Matches by item id, which is the pin id. Only the first match is changed, and nothing is
     * notified when no pin matches.
     */
    public void likePin(long pin_id, boolean isLiked) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == pin_id) {
                PinListModel pin = getItem(i);
                pin.liked = isLiked;
                updatePin(pin, i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Removes only the first pin with this id, and notifies even when nothing matched.
     */
    public void removePin(long pin_id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).id == pin_id) {
                mData.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void renamePin(long pin_id, String title) {
        for (int i = 0; i < getCount(); i++) {
            PinListModel pin = getItem(i);
            if (pin.id == pin_id) {
                pin.title = title;
                mData.set(i, pin);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns whether the position is even: 0 and 2 give true, 1 gives false. A position cached as
     * false is computed again on each call.
     */
    private boolean isEven(int position) {
        if (!isEvenList.get(position, false)) {
            isEvenList.put(position, (position % 2) == 0);
        }
        return isEvenList.get(position);
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it are drawn only after a
     * notification.
     */
    public ArrayList<PinListModel> getAllPins() {
        return mData;
    }
}

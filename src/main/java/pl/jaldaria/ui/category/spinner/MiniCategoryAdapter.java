/*
 * Backs a spinner with a list of MiniCategory items, drawing both the closed view and the
 * drop-down rows as a single line of text holding each title.
 */
package pl.jaldaria.ui.category.spinner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Category spinner of the board dialogs. The item id is the category id.
 */
public class MiniCategoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<MiniCategory> categories;

    public MiniCategoryAdapter(LayoutInflater inflater, ArrayList<MiniCategory> categories) {
        this.inflater = inflater;
        // The list is kept by reference, so changes made to it show in the spinner only after
        // notifyDataSetChanged.
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public MiniCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returning the id lets a Spinner's getSelectedItemId give the chosen category id
        // directly.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View getRow(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, with only its text reset. The cast holds because
        // both platform spinner layouts are a bare TextView.
        TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        row.setText(getItem(position).title);
        return row;
    }
}

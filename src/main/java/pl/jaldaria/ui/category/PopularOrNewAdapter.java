/*
 * A two-row spinner adapter whose closed view prefixes the chosen label with the category title.
 */
package pl.jaldaria.ui.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pl.jaldaria.app.acts.R;

/**
 * Toolbar spinner of a category: row 0 popular, row 1 newest. The closed spinner also shows the
 * category title.
 */
class PopularOrNewAdapter extends ArrayAdapter<String> {
    private final String title;

    PopularOrNewAdapter(Context context, String title) {
        super(context, R.layout.spinner_item, android.R.id.text1,
                new String[]{context.getString(R.string.title_popular), context.getString(R.string.title_newest)});
        setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.title = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(title + " - " + getItem(position));
        return view;
    }
}

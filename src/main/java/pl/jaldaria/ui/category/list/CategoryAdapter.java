package pl.jaldaria.ui.category.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the right-hand category menu, one title each.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(context, android.R.layout.simple_list_item_1, categories);
    }
}

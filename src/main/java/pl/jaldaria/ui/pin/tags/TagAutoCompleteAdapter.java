/*
 * Supplies an auto-complete field with tag suggestions in two-line rows, with the tag name above
 * its pin count. getFilter returns a Filter whose performFiltering calls the server on the
 * filter's worker thread and whose publishResults swaps the new list in. The tags field is the
 * only state shared between the filter and the rows.
 */
package pl.jaldaria.ui.pin.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import java.util.List;

import pl.jaldaria.system.app.ZApplication;

import retrofit.RetrofitError;

/**
 * Tag suggestions with their pin counts. Filtering asks the server for tags starting with the typed
 * text; the completion text is the tag name (TagPopup.toString).
 */
class TagAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final ZApplication app;
    private final LayoutInflater inflater;
    /**
     * Replaced as a whole by publishResults rather than changed in place; it starts as the list
     * given to the constructor.
     */
    private List<TagPopup> tags;

    TagAutoCompleteAdapter(Context context, List<TagPopup> tags) {
        // The application object is cast to ZApplication so the filter can reach the server.
        this.app = (ZApplication) context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public TagPopup getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, because every filter pass replaces the list as a whole.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        TagPopup tag = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(tag.value);
        ((TextView) row.findViewById(android.R.id.text2)).setText(Integer.toString(tag.items_count));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * Runs on the filter's worker thread. Text starting with "@" and failed requests keep
             * the current suggestions.
             */
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // Starting from the current list means a null or empty prefix publishes the
                // suggestions already shown; typing "ka" fetches a fresh list from the server.
                List<TagPopup> result = tags;
                if (prefix != null && prefix.length() > 0 && prefix.charAt(0) != '@') {
                    try {
                        result = TagPopup.getFromResponse(app.getServer().getTagPopups(prefix.toString()));
                    } catch (RetrofitError e) {
                        Logger.e(e, "tag suggestions error");
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                // The list from getFromResponse has to be non-null, because its size is read
                // without a check.
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers publishResults on the UI thread, where getView also runs, so
                // swapping the list does not race the drawing of rows.
                tags = (List<TagPopup>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}

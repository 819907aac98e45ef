/*
 * Holds one autocomplete suggestion, a tag name with its item count, copied from the server's tag
 * list. toString returns only the name, so views that render the object as text show the bare tag.
 */
package pl.jaldaria.ui.pin.tags;

import java.util.ArrayList;
import java.util.List;

import pl.jaldaria.api.response.pin.tag.TagWithCounterJsonModel;

public class TagPopup {
    public final String value;
    public final int items_count;

    private TagPopup(String value, int items_count) {
        this.value = value;
        this.items_count = items_count;
    }

    /**
     * Keeps the server's order, one suggestion per entry. A null list throws NullPointerException.
     */
    public static List<TagPopup> getFromResponse(List<TagWithCounterJsonModel> tags) {
        ArrayList<TagPopup> tagPopups = new ArrayList<>();

        for (TagWithCounterJsonModel tag : tags) {
            tagPopups.add(new TagPopup(tag.value, tag.items_count));
        }

        return tagPopups;
    }

    @Override
    public String toString() {
        return value;
    }
}

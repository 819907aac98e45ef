/*
 * Immutable category holding an id, a title and a URL-style name.
 */
package pl.jaldaria.api.response.category;

public class CategoryJsonModel {

    public final int id;
    public final String title;
    public final String html_name;

    public CategoryJsonModel(int id, String title, String html_name) {
        this.id = id;
        this.title = title;
        this.html_name = html_name;
    }

    /**
     * Joins id and html_name with a hyphen, so id 7 and "art" give "7-art".
     */
    public String getLink() {
        return String.format("%d-%s", id, html_name);
    }

}

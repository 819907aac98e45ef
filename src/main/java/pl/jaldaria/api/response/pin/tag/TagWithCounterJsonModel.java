/*
 * A tag value with an item count; both fields are final and can only be set through the
 * constructor.
 */
package pl.jaldaria.api.response.pin.tag;

public class TagWithCounterJsonModel
{
    public final String value;
    public final int items_count;

    public TagWithCounterJsonModel(String value, int items_count) {
	super();
	this.value = value;
	this.items_count = items_count;
    }

  
}

/*
 * Compact board entry: id, title, and integer shared and hidden flags.
 */
package pl.jaldaria.api.response.board.mini;

public class MiniBoardJsonModel {

    public long id;
    public String title;
    public int shared;
    public int hidden;
}

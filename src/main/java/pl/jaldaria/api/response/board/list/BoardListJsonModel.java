/*
 * One board entry in a list reply, with cover file, link and an array of pin thumbnails.
 */
package pl.jaldaria.api.response.board.list;

public class BoardListJsonModel {

    public long id;
    public int hidden;
    public String title;
    public String cover_file;
    public String link;
    public BoardPin[] pins;

    public class BoardPin {
        public String thumb;
    }
}

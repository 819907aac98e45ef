package pl.jaldaria.ui.pin.edit;

/**
 * Title and board of the pin being edited.
 */
class EditPinModel {
    private long boardId;
    private String title;

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

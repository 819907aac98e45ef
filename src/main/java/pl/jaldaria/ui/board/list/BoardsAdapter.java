/*
 * Holds the boards shown in the boards grid and turns each one into a row view, using a cover
 * layout or a plain layout per item. Boards are only appended in batches by add, while removeBoard
 * and renameBoard change single entries found by id. Every change ends with notifyDataSetChanged
 * so the grid redraws.
 */
package pl.jaldaria.ui.board.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
class BoardsAdapter extends BaseAdapter {
	/**
	 * This one list backs every adapter method, and getItem and getItemId index it directly, so a
	 * position must be below getCount.
	 */
	private final List<BoardListModel> boards = new ArrayList<BoardListModel>();

	public void add(List<BoardListModel> boards) {
		// A null batch is ignored and the view is not notified.
		if(boards == null)
			return;

		this.boards.addAll(boards);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return boards.size();
	}

	@Override
	public BoardListModel getItem(int position) {
		return boards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return boards.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoardListModel board = getItem(position);
		LinearLayout layout;

		// Two view classes share this adapter, and convertView is reused only when it already has
		// the matching class; otherwise a new view is built, so a cover board is never bound into
		// a plain view.
		if(board.hasCover()) {
			BoardWithCoverView view;
			if(convertView != null && convertView instanceof BoardWithCoverView)
				view = (BoardWithCoverView) convertView;
			else
				view = BoardWithCoverView_.build(parent.getContext());
			layout = view;
			view.bind(board);
		} else {
			BoardView boardView;
			if(convertView != null && convertView instanceof BoardView)
				boardView = (BoardView) convertView;
			else
				boardView = BoardView_.build(parent.getContext());
			layout = boardView;
			boardView.bind(board);
		}

		return layout;
	}

    public void removeBoard(long board_id) {
        // Stops at the first board with a matching id; if none matches, the list is left as it is
        // but the grid is still told to refresh.
        for(int i = 0; (i<getCount()); i++)
            if(getItem(i).id == board_id) {
                boards.remove(i);
                break;
            }

        notifyDataSetChanged();
    }

    public void renameBoard(long board_id, String boardTitle) {
        for(int i = 0; (i<getCount()); i++)
            if(getItem(i).id == board_id) {
                // The title is set on the model object held in the list itself, so the set call
                // puts back that same object.
                BoardListModel loopBoard = getItem(i);
                loopBoard.title = boardTitle;
                boards.set(i, loopBoard);
                break;
            }

        notifyDataSetChanged();
    }
}

/*
 * Shows a list of mini boards supplied by the caller and marks at most one as selected, tracked by
 * position. The selection can be set by position or by board id and is read back as a board id,
 * and each change redraws the list so only that row shows its selected indicator.
 */
package pl.jaldaria.ui.board.mini;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MiniBoardsAdapter extends BaseAdapter {
	private final ArrayList<MiniBoardModel> miniBoards;
	/**
	 * -1 means no selection, and then getSelectedBoardId also returns -1.
	 */
	private int selectedPosition = -1;

	public MiniBoardsAdapter(ArrayList<MiniBoardModel> miniBoards) {
		this.miniBoards = miniBoards;
	}

	@Override
	public int getCount() {
		return miniBoards.size();
	}

	@Override
	public MiniBoardModel getItem(int position) {
		return miniBoards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MiniBoardView view;
		if(convertView == null)
			view = MiniBoardView_.build(parent.getContext());
		else
			view = (MiniBoardView) convertView;

		view.bind(getItem(position), position == selectedPosition);
		return view;
	}

	/**
	 * If no board has this id, the previous selection stays in place and the list is not redrawn.
	 */
	public void setSelectedById(long id) {
		for(int i = 0; i<miniBoards.size(); i++) {
			MiniBoardModel board = getItem(i);
			if(board.id == id) {
				setSelectedByPosition(i);
				break;
			}
		}
	}

	public void setSelectedByPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public long getSelectedBoardId() {
		return selectedPosition != -1 ? getItemId(selectedPosition) : -1;
	}
}

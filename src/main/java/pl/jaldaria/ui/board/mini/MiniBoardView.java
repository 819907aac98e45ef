/*
 * Horizontal row that shows one mini board: its title, rendered from HTML, and three indicator
 * views for hidden, shared and selected, each shown or removed by bind. The child view fields are
 * filled from view_mini_board only after that layout is inflated, so bind works only after that.
 */
package pl.jaldaria.ui.board.mini;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;

@EViewGroup(R.layout.view_mini_board)
public class MiniBoardView extends LinearLayout {
    @ViewById(R.id.board_title_tv)
    protected TextView titleTv;
    @ViewById(R.id.board_hidden_iv)
    protected View boardHiddenIv;
    @ViewById(R.id.board_shared_iv)
    protected View boardSharedIv;
	@ViewById(R.id.board_selected_iv)
	protected View boardSelectedIv;
	@App
	protected ZApplication app;

	public MiniBoardView(Context context) {
		super(context);
		init();
	}

	public MiniBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors set up the row the same way, so it looks the same whether it is made in
	 * code or from XML.
	 */
	private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWeightSum(1f);
	}

	/**
	 * GONE is used rather than INVISIBLE, so an indicator that is off takes no space in the row.
	 */
	public void bind(MiniBoardModel board, boolean selected) {
		titleTv.setText(Html.fromHtml(board.title));
		boardHiddenIv.setVisibility(board.hidden ? View.VISIBLE : View.GONE);
		boardSharedIv.setVisibility(board.shared ? View.VISIBLE : View.GONE);
		boardSelectedIv.setVisibility(selected ? View.VISIBLE : View.GONE);
	}
}

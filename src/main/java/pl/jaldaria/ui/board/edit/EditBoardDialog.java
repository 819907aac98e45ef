/*
 * Shows the add-board layout prefilled with an existing board's title and saves the edit on the
 * server. The fragment arguments, set through editBoardDialog, identify the board: boardUrl
 * addresses it in the edit request, while boardId goes with the new title into the local broadcast
 * after success. Categories load on a background thread and fill the spinner on the UI thread;
 * being offline or a failed load shows an error and dismisses. validateAndSend runs off the UI
 * thread and needs a title of at least three characters and a selected category. On success it
 * broadcasts BoardAction.getEditResult and dismisses through the UI thread.
 */
package pl.jaldaria.ui.board.edit;

import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.api.response.board.actions.BoardEditResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.fragment.AnalyticsDialogFragment;
import pl.jaldaria.ui.board.actions.BoardAction;
import pl.jaldaria.ui.category.spinner.MiniCategory;
import pl.jaldaria.ui.category.spinner.MiniCategoryAdapter;

import retrofit.RetrofitError;

@EFragment
public class EditBoardDialog extends AnalyticsDialogFragment implements
		AdapterView.OnItemSelectedListener {

	@FragmentArg
	protected String boardUrl;

	@FragmentArg
	protected long boardId;

	@FragmentArg
	protected String boardTitle;

	@App
	protected ZApplication app;

	@SystemService
	protected LayoutInflater layoutInflater;

	private Spinner categorySp;
	/**
	 * -1 until the spinner reports a selection; validateAndSend shows the choose-category alert
	 * instead of sending while it holds.
	 */
	private int selectedCategoryId = -1;

	public static EditBoardDialog editBoardDialog(String boardUrl,
			long boardId, String boardTitle) {
		return EditBoardDialog_.builder().boardId(boardId)
				.boardTitle(boardTitle).boardUrl(boardUrl).build();
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		View view = View.inflate(getActivity(), R.layout.dialog_add_board,
				null);

		final EditText boardTitleEt = (EditText) view.findViewById(R.id.board_et);
		// Only the title is prefilled; the spinner is still preselected at position 0, so saving
		// without touching it sends the first category, not the board's current one.
		boardTitleEt.append(boardTitle);
		categorySp = (Spinner) view.findViewById(R.id.category_sp);

		builder.setView(view)
				.setTitle(R.string.edit_board_title)
				.setPositiveButton(R.string.edit_btn, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String title = boardTitleEt.getText().toString();
						validateAndSend(title);
					}
				})
				.setNeutralButton(R.string.cancel_btn, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissFromUI();
					}
				});
		// Called during build, so when offline the dialog is dismissed before the user can edit.
		startLoader();
		return builder;
	}

	private void startLoader() {
		if (app.isOnline()) {
			loadCategories();
		} else {
			app.getToaster().showConnectionError();
			dismiss();
		}
	}

	@Background
	@IgnoredWhenDetached
	protected void loadCategories() {
		try {
			fillCategoriesSpinner(MiniCategory.getMiniCategories(app
					.getServer().getCategories()));
		} catch (RetrofitError e) {
			Logger.e(e, "load categories error");
			fillCategoriesSpinner(null);
		}
	}

	@UiThread
	@IgnoredWhenDetached
	protected void fillCategoriesSpinner(ArrayList<MiniCategory> category) {
		if (category != null) {
			MiniCategoryAdapter adapter = new MiniCategoryAdapter(
					layoutInflater, category);
			categorySp.setAdapter(adapter);
			categorySp.setOnItemSelectedListener(this);
			categorySp.setSelection(0);
		} else {
			app.getToaster().showCommonError();
			dismiss();
		}
	}

	@Background
	@IgnoredWhenDetached
	protected void validateAndSend(String boardTitle) {
		if (boardTitle.length() > 2) {
			if (selectedCategoryId == -1) {
				app.getToaster().showMessage(
						getString(R.string.alert_choose_category));
			} else {
				try {
					BoardEditResponse successResponse = app
							.getServer()
							.editBoard(
									app.getServerClient().getBoardUrl(boardUrl),
									selectedCategoryId, boardTitle);
					if (successResponse.isSuccess()) {
						app.getToaster().showMessage(
								app.getString(R.string.edited_board_format,
										boardTitle));
						// The broadcast pairs the unchanged boardId with the new title.
						LocalBroadcastManager
								.getInstance(app)
								.sendBroadcast(
										BoardAction.getEditResult(boardId,
												boardTitle));
						// Posted through dismissFromUI because this code runs on a background
						// thread.
						dismissFromUI();
					} else {
						app.getToaster().showMessage(
								successResponse.getError());
					}
				} catch (RetrofitError e) {
					// A failed request is logged and reported with the common error, and the
					// dialog stays open.
					Logger.e(e, "edit board error");
					app.getToaster().showCommonError();
				}
			}
		} else {
			app.getToaster().showMessage(getString(R.string.dialog_not_enough_text));
		}
	}

	@UiThread
	@IgnoredWhenDetached
	protected void dismissFromUI() {
		dismiss();
	}

	@Override
	protected String getScreenName() {
		return "Edycja tablicy";
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		selectedCategoryId = (int) id;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}

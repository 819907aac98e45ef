/*
 * Shows a dialog with a title field and a category spinner, and creates a board on the server when
 * the positive button is pressed. build inflates the layout and wires the buttons, then
 * startLoader either dismisses at once when offline or fetches categories on a background thread.
 * fillCategoriesSpinner then runs on the UI thread and either fills the spinner or dismisses.
 * onItemSelected keeps selectedCategoryId in step with the spinner, and validateAndSend reads it
 * off the UI thread. On success validateAndSend broadcasts BoardAction.getAddResult() locally and
 * dismisses through the UI thread.
 */
package pl.jaldaria.ui.board.add;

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
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.fragment.AnalyticsDialogFragment;
import pl.jaldaria.ui.board.actions.BoardAction;
import pl.jaldaria.ui.category.spinner.MiniCategory;
import pl.jaldaria.ui.category.spinner.MiniCategoryAdapter;

import retrofit.RetrofitError;

@EFragment
public class AddBoardDialog extends AnalyticsDialogFragment implements
		AdapterView.OnItemSelectedListener {

	@App
	protected ZApplication app;

	@SystemService
	protected LayoutInflater layoutInflater;

	private Spinner categorySp;
	/**
	 * -1 means no category chosen; it holds until the spinner has an adapter and reports a
	 * selection, and validateAndSend refuses to send while it does.
	 */
	private int selectedCategoryId = -1;

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		View view = View.inflate(getActivity(), R.layout.dialog_add_board,
				null);

		final EditText boardTitleEt = (EditText) view.findViewById(R.id.board_et);
		categorySp = (Spinner) view.findViewById(R.id.category_sp);

		builder.setView(view)
				.setTitle(R.string.add_board_title)
				.setPositiveButton(R.string.add_btn, new View.OnClickListener() {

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
		// Runs while the dialog is still being built, so an offline device or a failed category
		// request ends the dialog right away.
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
		// A RetrofitError becomes a null list, which fillCategoriesSpinner treats as failure: it
		// shows the common error and dismisses.
		try {
			fillCategoriesSpinner(MiniCategory.getMiniCategories(app
					.getServer().getCategories()));
		} catch (RetrofitError e) {
			Logger.e(e, "load category error");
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
			// Position 0 is preselected, and selectedCategoryId takes the id the adapter reports
			// for it through onItemSelected.
			categorySp.setSelection(0);
		} else {
			app.getToaster().showCommonError();
			dismiss();
		}
	}

	@Background
	@IgnoredWhenDetached
	protected void validateAndSend(String boardTitle) {
		// Titles need at least three characters: "ab" (length 2) gets the not-enough-text message,
		// while "abc" goes on to the category check.
		if (boardTitle.length() > 2) {
			if (selectedCategoryId == -1) {
				app.getToaster().showMessage(
						getString(R.string.alert_choose_category));
			} else {
				try {
					SuccessResponse successResponse = app
							.getServer()
							.addBoard(selectedCategoryId, boardTitle);
					// Success and failure both arrive in the response body; only success
					// broadcasts and dismisses, while failure shows the server's error text and
					// leaves the dialog open.
					if (successResponse.isSuccess()) {
						app.getToaster().showMessage(
								app.getString(R.string.board_added_format,
										boardTitle));
						LocalBroadcastManager.getInstance(app).sendBroadcast(
								BoardAction.getAddResult());
						// This method runs on a background thread, so the dismissal is posted
						// through dismissFromUI instead of calling dismiss directly.
						dismissFromUI();
					} else {
						app.getToaster().showMessage(
								successResponse.getError());
					}
				} catch (RetrofitError e) {
					// A network or HTTP failure is logged and reported, and the dialog stays open
					// for another try.
					Logger.e(e, "validate and send error");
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
		return "Dodanie tablicy";
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The adapter's row id is stored, not the position, narrowed to int, and addBoard receives
		// it as the category id.
		selectedCategoryId = (int) id;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}

/*
 * Screen that lets the user change a pin's title and move the pin to another of their boards.
 * Loading runs as two hops, each from a background method to a UI-thread method: the pin's fields
 * are fetched by id, the header with the title editor is built once, then the user's boards are
 * fetched and shown with the pin's current board selected. The done button checks the board choice
 * and the title, sends them, and on success returns a result with the new title and whether the
 * board changed. mEditPinModel is the state every step reads and writes. The background methods
 * only pass results on to their UI-thread partners, which update the views.
 */
package pl.jaldaria.ui.pin.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.api.response.board.mini.MiniBoardsResponse;
import pl.jaldaria.api.response.pin.EditPinResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.AnalyticsAdsActivity;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.ui.board.actions.BoardAction;
import pl.jaldaria.ui.board.add.AddBoardDialog_;
import pl.jaldaria.ui.board.mini.MiniBoardModel;
import pl.jaldaria.ui.board.mini.MiniBoardsAdapter;
import pl.jaldaria.ui.pin.actions.PinAction;

import retrofit.RetrofitError;

@SuppressLint("Registered")
@EActivity(R.layout.view_cm_with_list)
public class EditPinActivity extends AnalyticsAdsActivity implements
        View.OnClickListener {
    @ViewById(R.id.content_view)
    protected ListView mListView;

    @ViewById(R.id.content_manager_ll)
    protected CMLayout cmLayout;

    @App
    protected ZApplication app;

    @Extra
    protected long pin_id;

    /**
     * Holds the board id and title as loaded, and later as chosen in the form; saveModel sends its
     * values.
     */
    private final EditPinModel mEditPinModel = new EditPinModel();
    private MiniBoardsAdapter adapter;
    private EditText titleEt;
    /**
     * The board the pin was on when it loaded, compared with the saved board id to report a move.
     * It stays zero until the pin loads.
     */
    private long originBoardId = 0;
    /**
     * Dialog for creating a board. A board created there reaches this screen through
     * addBoardReceived.
     */
    private AddBoardDialog_ addBoardDialog;

    /**
     * Runs once the views are bound. It puts the list inside cmLayout so the layout can switch
     * between progress, error and content. It replaces the action bar with done and cancel buttons
     * wired to onClick, then starts loading.
     */
    @AfterViews
    void start() {
        addBoardDialog = new AddBoardDialog_();
        cmLayout.setContent(mListView);

        ActionBar actionBar = getSupportActionBar();
        View v = View.inflate(this, R.layout.action_bar_done_cancel, null);
        v.findViewById(R.id.actionbar_done).setOnClickListener(this);
        v.findViewById(R.id.actionbar_cancel).setOnClickListener(this);
        // show only the custom view, hiding home and title
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        loadInfoFromServer();
    }

    /**
     * Shows progress and starts the fetch. When offline it shows a connection error instead; that
     * error's button calls onClick, which runs this method again as a retry.
     */
    private void loadInfoFromServer() {
        cmLayout.showProgressBar();
        if (app.isOnline()) {
            startModelLoading();
        } else {
            cmLayout.showErrorWithButton(getString(R.string.alert_connection_problems),
                    this);
        }
    }

    /**
     * Runs off the UI thread. A Retrofit failure is logged and passed on as a null result, so
     * finishModelLoading still runs and chooses between content and the error view.
     */
    @Background
    void startModelLoading() {
        EditPinResponse requestResult = null;
        try {
            requestResult = app.getServer().getPinInfoForEdit(pin_id);
        } catch (RetrofitError e) {
            Logger.e(e, "loading model error");
        }
        finishModelLoading(requestResult);
    }

    /**
     * Accepts only a response that has fields; a null response or null fields shows the common
     * error with a retry button. The loaded board id becomes both the working board and the
     * original board.
     */
    @UiThread
    void finishModelLoading(EditPinResponse requestResult) {
        if (requestResult != null) {
            EditPinResponse.Fields fields = requestResult.fields;
            if (fields != null) {
                mEditPinModel.setBoardId(fields.board.id);
                originBoardId = mEditPinModel.getBoardId();
                mEditPinModel.setTitle(fields.title.title);

                // A retry after a failed board list keeps the header the first load built.
                if (titleEt == null) {
                    generateHeader();
                } else {
                    loadBoards();
                }
                return;
            }
        }
        cmLayout.showCommonErrorWithButton(EditPinActivity.this);
    }

    /**
     * Builds the list header once: the add-board button and the title editor, filled from the
     * stored title with its HTML decoded. The header is added as not selectable, so a click on it
     * never selects a board. Boards are loaded afterwards.
     */
    private void generateHeader() {
        View listHeader = getLayoutInflater().inflate(R.layout.edit_pin_activity_header, mListView, false);
        listHeader.findViewById(R.id.add_board_btn).setOnClickListener(this);
        titleEt = (EditText) listHeader.findViewById(R.id.title_et);
        titleEt.setText(Html.fromHtml(mEditPinModel.getTitle()));
        mListView.addHeaderView(listHeader, null, false);

        loadBoards();
    }

    /**
     * Fetches the logged-in user's boards by login. A failure gives null, which generateBoardList
     * turns into the error view. This also runs again after a board is added.
     */
    @Background
    void loadBoards() {
        ArrayList<MiniBoardModel> boards = null;
        try {
            MiniBoardsResponse miniBoards = app.getServer().getMiniBoards(app.getUser().getLogin());
            boards = MiniBoardModel.getUsersBoards(miniBoards.user_boards);
        } catch (RetrofitError e) {
            Logger.e(e, "load boards error");
        }

        generateBoardList(boards);
    }

    /**
     * Creates a fresh adapter on each call, so a reload rebuilds the whole list. It reselects the
     * board id held in the model, which clicking a board does not change.
     */
    @UiThread
    void generateBoardList(ArrayList<MiniBoardModel> miniBoards) {
        if (miniBoards != null) {
            adapter = new MiniBoardsAdapter(miniBoards);
            mListView.setAdapter(adapter);
            adapter.setSelectedById(mEditPinModel.getBoardId());
            cmLayout.hideProgressBar();
        } else {
            cmLayout.showCommonErrorWithButton(EditPinActivity.this);
        }
    }

    /**
     * List positions include the header row, so the header count is subtracted before indexing the
     * adapter. With one header, position 1 selects board 0.
     */
    @ItemClick(R.id.content_view)
    void boardClicked(int position) {
        if (adapter != null) {
            adapter.setSelectedByPosition(position - mListView.getHeaderViewsCount());
        }
    }

    /**
     * Serves the two action-bar buttons, the header's add-board button and the error views' retry
     * buttons. Any id not matched here is treated as a retry of the load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_cancel:
                finish();
                break;
            case R.id.actionbar_done:
                collectDataAndSend();
                break;
            case R.id.add_board_btn:
                addBoardDialog.show(getSupportFragmentManager(), "ADD_BOARD_DIALOG");
                break;
            default:
                loadInfoFromServer();
                break;
        }
    }

    /**
     * Checks the form before sending. A board must be selected, and an adapter id of -1 counts as
     * no selection. The title must not be empty. Either failure shows a message and sends nothing.
     * The title is sent as typed, with no HTML encoding.
     */
    private void collectDataAndSend() {
        if (adapter != null && adapter.getSelectedBoardId() != -1) {
            mEditPinModel.setBoardId(adapter.getSelectedBoardId());
        } else {
            app.getToaster().showMessage(R.string.alert_choose_board);
            return;
        }

        String title = titleEt.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            mEditPinModel.setTitle(title);
        } else {
            app.getToaster().showMessage(R.string.dialog_empty_fields);
            return;
        }
        cmLayout.showProgressBar();
        saveModel();
    }

    /**
     * Sends the pin id with the model's title and board id. A Retrofit failure becomes a null
     * response.
     */
    @Background
    void saveModel() {
        SuccessResponse successResponse = null;
        try {
            successResponse = app.getServer().editPin(pin_id, mEditPinModel.getTitle(),
                    mEditPinModel.getBoardId());
        } catch (RetrofitError e) {
            Logger.e(e, "saving pin error");
        }
        finishSavingModel(successResponse);
    }

    /**
     * On success, the result carries the pin id, the new title and whether the board differs from
     * originBoardId, and the screen closes with progress still showing. On a refusal from the
     * server or a failed call, a message is shown and progress is hidden, so the form can be
     * edited and sent again.
     */
    @UiThread
    void finishSavingModel(SuccessResponse requestResult) {
        if (requestResult != null) {
            if (requestResult.isSuccess()) {
                app.getToaster().showMessage(R.string.pin_edited);
                setResult(RESULT_OK, PinAction
                        .getEditResult(pin_id, mEditPinModel.getTitle(), (originBoardId != mEditPinModel.getBoardId())));
                finish();

                return;
            } else {
                app.getToaster().showMessage(requestResult.getError());
            }
        } else {
            app.getToaster().showCommonError();
        }
        cmLayout.hideProgressBar();
    }

    @Override
    protected String getScreenName() {
        return "Edycja zszywki";
    }

    /**
     * Listens on the local broadcast for board additions. Only an action that reports an added
     * board triggers a reload, so the new board shows up in the list.
     */
    @Receiver(actions = "pl.jaldaria.ui.board.actions.ADD_ACTION", local = true)
    protected void addBoardReceived(Intent intent) {
        BoardAction action = BoardAction.findAction(intent);
        if (action != null && action.isBoardAdded()) {
            loadBoards();
        }
    }
}

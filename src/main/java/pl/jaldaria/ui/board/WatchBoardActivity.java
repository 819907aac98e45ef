/*
 * Shows one board: its title, its owner, a follow button and a paged grid of its pins. Start-up
 * turns the full board URL extra into a user-and-board path, which is kept in instance state. The
 * board details are then fetched together with the first page of pins, and later pages load as the
 * grid asks for them. Network work runs on background threads, and results are handed to UI-thread
 * methods. The owner gets edit and delete menu items instead of the follow button. Edit broadcasts
 * and a successful delete are passed back to the caller through the activity result.
 */
package pl.jaldaria.ui.board;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.board.BoardResponse;
import pl.jaldaria.api.response.board.FollowBoardResponse;
import pl.jaldaria.api.response.board.actions.BoardDeleteResponse;
import pl.jaldaria.api.response.pin.list.PinListResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.ui.board.actions.BoardAction;
import pl.jaldaria.ui.board.edit.EditBoardDialog;
import pl.jaldaria.ui.pin.actions.PinAction;
import pl.jaldaria.ui.pin.list.PinListModel;
import pl.jaldaria.ui.pin.list.PinsGridView;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinExtra;

import retrofit.RetrofitError;

/**
 * AndroidAnnotations builds a subclass of this class whose name ends in an underscore, and that
 * subclass runs the annotated injection, threading and receiver code.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_owatch_board)
public class WatchBoardActivity extends BackAnalyticsAdsActivity implements PinsGridView.PinActionListener, View.OnClickListener {

    @App
    protected ZApplication app;
    /**
     * Required: start closes the screen when it is empty.
     */
    @Extra
    protected String fullBoardUrl;
    /**
     * Resolved from fullBoardUrl once and kept across recreation, so a restored screen skips the
     * resolve request.
     */
    @InstanceState
    protected String userWithBoardUrl;
    @ViewById(R.id.main_toolbar)
    protected Toolbar main_toolbar;
    @ViewById(R.id.pins_grid_view)
    protected PinsGridView pinsGridView;
    @ViewById(R.id.follow_board_btn)
    protected Button followBoardBtn;
    /**
     * Null until the board details load; edit, delete and the edit receiver check it first.
     */
    private BoardModel boardModel;
    /**
     * True while a page request is in flight, so the grid cannot start a second load before
     * fillPinList clears it.
     */
    private boolean executed = false;
    /**
     * The last page shown. The details response brings page 1, so the first loadNextPage requests
     * page 2.
     */
    private int page = 1;
    /**
     * Set once the details are shown, and decides whether the options menu gets edit and delete.
     */
    private boolean isBoardOwn = false;

    @AfterViews
    protected void start() {
        // Without a board URL there is nothing to load, so a message is shown and the screen
        // closes.
        if (TextUtils.isEmpty(fullBoardUrl)) {
            app.getToaster().showMessage(null);
            onBackPressed();
            return;
        }

        setSupportActionBar(main_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The grid reports pin clicks and requests for more pins back to this activity.
        pinsGridView.init(true, null, this);

        // An empty path means a fresh start that must resolve it; a restored screen goes straight
        // to the details.
        if (TextUtils.isEmpty(userWithBoardUrl)) {
            getUserWithBoardUrl();
        } else {
            loadBoardDetails();
        }
    }

    @Background
    protected void getUserWithBoardUrl() {
        // The resolved path is used by every later request for details, pins and delete.
        userWithBoardUrl = app.getServerClient().getBoardUrl(fullBoardUrl);
        loadBoardDetails();
    }

    /**
     * Shares its serial key with loadPins, so a retry and a page load run one after the other
     * rather than together.
     */
    @Background(serial = "BOARD_PIN_DOWNLOAD")
    protected void loadBoardDetails() {
        pinsGridView.showProgressBar();
        try {
            BoardResponse board = app.getServer().getBoard(userWithBoardUrl);
            // An unsuccessful response, like a network error, brings up the retry button.
            if (board.isSuccess()) {
                boardModel = BoardModel.getBoard(board.board_data);
                // The details response carries the first page of pins, which fillPinList treats as
                // page 1.
                ArrayList<PinListModel> fromJsonList = PinListModel.getFromJsonList(board.pins_data, app.getDimensionManager().getSize());
                showBoardDetailsOnUI(fromJsonList);
            } else {
                pinsGridView.showErrorWithButton(null, this);
            }
        } catch (RetrofitError e) {
            e.printStackTrace();
            pinsGridView.showErrorWithButton(null, this);
        }
    }

    @UiThread
    protected void showBoardDetailsOnUI(ArrayList<PinListModel> fromJsonList) {
        ActionBar supportActionBar = getSupportActionBar();
        String title = boardModel.title;
        // An empty title leaves the toolbar title unchanged.
        if (!TextUtils.isEmpty(title))
            supportActionBar.setTitle(Html.fromHtml(title));
        //noinspection deprecation
        supportActionBar.setSubtitle(Html.fromHtml(boardModel.login));

        // Ownership comes from comparing the signed-in user's login with the board's login.
        isBoardOwn = app.getUser().equalsLogin(boardModel.login);

        if (isBoardOwn) {
            followBoardBtn.setVisibility(View.GONE);
            // Rebuilds the menu so that onCreateOptionsMenu, now seeing isBoardOwn, adds edit and
            // delete.
            invalidateOptionsMenu();
        } else {
            setFollowBoardBtn(boardModel.board_followed);
            followBoardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following is only requested when both the login check and the connection
                    // check pass.
                    if (app.isLoggedWithToast() && app.isOnlineWithToast())
                        followBoard(boardModel.id);
                }
            });
            followBoardBtn.setVisibility(View.VISIBLE);
        }

        fillPinList(fromJsonList);
    }

    private void startPinLoader() {
        // While a load is running, further scroll requests do nothing.
        if (executed) return;
        if (app.isOnline()) {
            if (page == 0) pinsGridView.showProgressBar();
            // The page number advances before the request; loadPins reads it and rolls it back on
            // failure. For example, with page 1 shown, reaching the end sets page to 2 and
            // requests page 2.
            page++;
            executed = true;
            loadPins();
        } else {
            if (page == 0)
                pinsGridView.showErrorWithButton(getString(R.string.alert_connection_problems), this);
            else app.getToaster().showConnectionError();
        }
    }

    @Background(serial = "BOARD_PIN_DOWNLOAD")
    protected void loadPins() {
        try {
            PinListResponse userPins = app.getServer().getBoardPins(userWithBoardUrl, page);
            ArrayList<PinListModel> fromJsonList = PinListModel.getFromJsonList(userPins.pins_data, app.getDimensionManager().getSize());
            fillPinList(fromJsonList);
        } catch (RetrofitError e) {
            e.printStackTrace();
            // The failed page is asked for again on the next scroll, as when offline.
            page--;
            app.getToaster().showCommonError();
            // A null list only clears executed, so the next scroll can retry the same page.
            fillPinList(null);
        }
    }

    @UiThread
    void fillPinList(ArrayList<PinListModel> pins) {
        if (pins != null) {
            if (pins.size() > 0) {
                // Page 1 fills the grid's first page, and later pages are appended.
                if (page == 1)
                    pinsGridView.finishFirstPage(pins);
                else
                    pinsGridView.addPins(pins);
            } else {
                // An empty first page means the board has no pins; an empty later page marks the
                // end of the list.
                if (page == 1)
                    pinsGridView.showCommonEmptyError();
                else
                    pinsGridView.finishListLoading();
            }
        }
        // Cleared in every case, including after a failure, so loading can resume.
        executed = false;
    }

    @Override
    public void pinClicked(PinListModel pinListModel) {
        // The request code must match the @OnActivityResult value on pinChanged.
        WatchPinActivity_.intent(this)
                .isFromBoard(true)
                .watchPinExtra(new WatchPinExtra(pinListModel, null))
                .startForResult(PinAction.REQUEST);
    }

    @OnActivityResult(PinAction.REQUEST)
    void pinChanged(int resultCode, Intent data) {
        // Only an OK result is passed on, and the grid reads the change from data.
        if (resultCode == RESULT_OK) {
            pinsGridView.handleOnActivityResult(data);
        }
    }

    @Override
    public void pinOutOfListLiked(boolean isPinLiked) {
    }

    @Override
    public void loadNextPage() {
        // The grid calls this when it needs more pins.
        startPinLoader();
    }

    @Override
    public void pinDeleted(long pinId) {
    }

    @Override
    public void onClick(View v) {
        // The retry button on an error view lands here and reloads the details and the first page.
        loadBoardDetails();
    }

    @Background
    protected void followBoard(long boardId) {
        try {
            FollowBoardResponse followBoardResponse = app.getServer().followBoard(boardId);
            // The button shows the state the server reports back, not the state the tap assumed.
            if (followBoardResponse.isFollowing())
                setFollowBoardBtn(true);
            else
                setFollowBoardBtn(false);
        } catch (RetrofitError e) {
            e.printStackTrace();
            app.getToaster().showMessage(null);
        }
    }

    @Receiver(actions = BoardAction.Const.EDIT_ACTION, local = true)
    protected void editBoardReceived(Intent intent) {
        BoardAction action = BoardAction.findAction(intent);
        // An edit of another board, shown on a screen above this one, leaves this screen alone.
        if (action != null && boardModel != null && action.getBoardId() == boardModel.id) {
            // Stores the edit as this screen's result for the screen that opened it.
            setResult(RESULT_OK, intent);
            // The title comes from the received Intent; the model keeps it for the next edit.
            boardModel.title = action.getBoardTitle();
            getSupportActionBar().setTitle(action.getBoardTitle());
        }
    }

    @Background
    public void deleteBoard() {
        // With no loaded board, or after a network exception, control falls through to the common
        // error toast at the end.
        if (boardModel != null) {
            try {
                BoardDeleteResponse boardDeleteResponse = app.getServer().deleteBoard(userWithBoardUrl);
                if (boardDeleteResponse.isSuccess()) {
                    app.getToaster().showMessage(R.string.alert_deleted_board);
                    // The result carries only the deleted board's id.
                    setResult(RESULT_OK, BoardAction.getDeleteResult(boardModel.id));
                    // finish is routed to the UI thread because this method runs in the
                    // background.
                    finishFromUi();
                    return;
                } else {
                    app.getToaster().showMessage(boardDeleteResponse.getError());
                    // Returning here keeps the common error from showing on top of the server's
                    // message.
                    return;
                }
            } catch (RetrofitError e) {
                Logger.e(e, "delete board error");
            }
        }
        app.getToaster().showCommonError();
    }

    @UiThread
    protected void finishFromUi() {
        finish();
    }

    @UiThread
    protected void setFollowBoardBtn(boolean isBoardFollowed) {
        // A followed board gets the grey style with the following text, and any other board gets
        // the pink style with the follow text.
        followBoardBtn.setBackgroundResource(isBoardFollowed ? R.drawable.selectable_grey_btn : R.drawable.selectable_pink_btn);
        followBoardBtn.setText(isBoardFollowed ? R.string.following_btn : R.string.follow);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // isBoardOwn stays false until the details load, so the menu starts empty.
        if (isBoardOwn)
            getMenuInflater().inflate(R.menu.edit_and_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(R.id.edit_option)
    protected void editOption() {
        // Passes the current title, which editBoardReceived keeps up to date.
        if (boardModel != null)
            EditBoardDialog.editBoardDialog(fullBoardUrl, boardModel.id, boardModel.title).show(getSupportFragmentManager(), "EDIT_BOARD_DIALOG");
    }

    @OptionsItem(R.id.delete_option)
    protected void deleteOption() {
        // The confirmation only appears when online, and its yes button runs deleteBoard in the
        // background.
        if (app.isOnlineWithToast()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.alert_remove_board);
            builder.setPositiveButton(R.string.dialog_yes_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteBoard();
                }
            });
            builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected String getScreenName() {
        // A fixed label for this screen, returned to the base activity.
        return "Podgląd Tablicy";
    }

}

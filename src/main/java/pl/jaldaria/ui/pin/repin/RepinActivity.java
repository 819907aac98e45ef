/*
 * Copies a pin onto one of the user's boards. start() validates the pinId and pinTitle extras,
 * shows the title and loads the user's boards in the background. It then fills the list on the UI
 * thread, or finishes with a toast. Tapping a board row sends a repin request with the title
 * currently shown. The edit dialog updates that title through titleChanged, and a local
 * board-added broadcast reloads the list.
 */
package pl.jaldaria.ui.pin.repin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.api.response.board.mini.MiniBoardsResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.AnalyticsFragmentActivity;
import pl.jaldaria.ui.board.actions.BoardAction;
import pl.jaldaria.ui.board.add.AddBoardDialog_;
import pl.jaldaria.ui.board.mini.MiniBoardModel;
import pl.jaldaria.ui.board.mini.MiniBoardsAdapter;

import retrofit.RetrofitError;

@SuppressLint("Registered")
@EActivity(R.layout.activity_repin)
public class RepinActivity
        extends AnalyticsFragmentActivity implements EditTitleDialog.Callback, AdapterView.OnItemClickListener, SlidingUpPanelLayout.PanelSlideListener {

    @App
    protected ZApplication app;

    @ViewById(R.id.pin_title_tv)
    protected TextView pin_title_tv;
    @ViewById(R.id.boards_lv)
    protected ListView boards_lv;
    @ViewById(R.id.edit_pin_title_tv)
    protected TextView edit_pin_title_tv;
    @ViewById
    protected View loader_view;
    @ViewById(R.id.sliding_layout)
    protected SlidingUpPanelLayout sliding_layout;

    @Extra
    protected long pinId;
    @Extra
    protected String pinTitle;
    private AddBoardDialog_ addBoardDialog;

    /**
     * Runs once the views are bound. The header and listeners are set up before validation, so an
     * early finish leaves nothing half configured.
     */
    @AfterViews
    void start() {
        sliding_layout.setPanelSlideListener(this);
        addBoardDialog = new AddBoardDialog_();
        boards_lv.setOnItemClickListener(this);
        //header view with the add board button
        View header = getLayoutInflater().inflate(R.layout.view_repin_add_table, boards_lv, false);
        header.findViewById(R.id.add_board_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBoardDialog.show(getSupportFragmentManager(), "ADD_BOARD_DIALOG");
            }
        });
        boards_lv.addHeaderView(header, null, false);

        // An absent long extra leaves pinId at 0, so 0 or an empty title counts as missing data
        // and closes the screen.
        if (pinId == 0 || TextUtils.isEmpty(pinTitle)) {
            app.getToaster().showCommonError();
            finish();
            return;
        }

        // The rendered text, not the raw markup, becomes the current title: editPinTitle and
        // startRePin read it back from this view.
        pin_title_tv.setText(Html.fromHtml(pinTitle));
        startLoadingBoards();
    }

    @Click(R.id.edit_pin_title_tv)
    protected void editPinTitle() {
        final String currentPinTitle;
        // Falls back to the pinTitle extra only when the view has no text object.
        if (pin_title_tv.getText() != null) {
            currentPinTitle = pin_title_tv.getText().toString();
        } else {
            currentPinTitle = null;
        }
        final String title = currentPinTitle != null ? currentPinTitle : pinTitle;
        EditTitleDialog.init(title).show(getSupportFragmentManager(), "EditTitleDialog");
    }

    private void startLoadingBoards() {
        // Each check shows its own toast when it fails. In that case the loader is not shown and
        // no request is made.
        if (!app.isOnlineWithToast() || !app.isLoggedWithToast()) {
            return;
        }
        if (loader_view.getVisibility() == View.GONE) {
            loader_view.setVisibility(View.VISIBLE);
        }
        loadBoards();
    }

    @Background
    void loadBoards() {
        try {
            final MiniBoardsResponse miniBoardsResponse = app.getServer().getMiniBoards(app.getUser().getLogin());
            // A network failure is turned into a null list, which fillBoardList treats as a common
            // error and closes the screen.
            fillBoardList(MiniBoardModel.getUsersBoards(miniBoardsResponse.user_boards));
        } catch (RetrofitError e) {
            Logger.e(e, "load boards error");
            fillBoardList(null);
        }
    }

    @Receiver(actions = "pl.jaldaria.ui.board.actions.ADD_ACTION", local = true)
    protected void addBoardReceived(Intent intent) {
        final BoardAction action = BoardAction.findAction(intent);
        // Only broadcasts that report an added board trigger a reload. The reload calls loadBoards
        // directly, so the loader is not shown again and the online and login checks are skipped.
        if (action == null || !action.isBoardAdded()) {
            return;
        }
        loadBoards();
    }

    @UiThread
    void fillBoardList(ArrayList<MiniBoardModel> boards) {
        // Three outcomes: a non-empty list installs a new adapter and hides the loader. An empty
        // list shows the no-results message and finishes. Null shows the common error and
        // finishes.
        if (boards != null) {
            if (boards.size() > 0) {
                MiniBoardsAdapter adapter = new MiniBoardsAdapter(boards);
                boards_lv.setAdapter(adapter);
                loader_view.setVisibility(View.GONE);
                return;
            }
            app.getToaster().showMessage(R.string.error_no_results);
        } else {
            app.getToaster().showCommonError();
        }
        finish();
    }

    @Override
    public void titleChanged(String title) {
        pin_title_tv.setText(title);
    }

    /**
     * Runs on a background thread, so the screen is closed through finishFromUI.
     */
    @Background
    protected void startRePin(long board_id) {
        if (pin_title_tv == null) {
            return;
        }
        final String title = pin_title_tv.getText().toString();
        // Titles of two characters or fewer are rejected. For example, "ab" shows the
        // not-enough-text message, while "abc" goes on to the online check and the request.
        if (title == null || title.length() <= 2) {
            app.getToaster().showMessage(R.string.dialog_not_enough_text);
            return;
        }
        if (!app.isOnlineWithToast()) {
            return;
        }
        try {
            final SuccessResponse response = app.getServer().repinPin(title, board_id, pinId);
            if (response.isSuccess()) {
                app.getToaster().showMessage(R.string.alert_repinned_pin);
                finishFromUI();
            } else {
                // On a failed response the screen stays open so the user can pick another board or
                // edit the title.
                app.getToaster().showMessage(response.getError());
            }
        } catch (Exception e) {
            Logger.e(e, "repin error");
            app.getToaster().showCommonError();
        }
    }

    @UiThread
    protected void finishFromUI() {
        finish();
    }

    @Click
    protected void dismiss() {
        finish();
    }

    @Override
    protected String getScreenName() {
        return "Repin Activity";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the adapter's row id rather than the position, which the header row offsets by
        // one.
        startRePin(id);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        // The arrow icon on the edit label tracks the panel state: the collapse icon while
        // collapsed, the expand icon while expanded.
        edit_pin_title_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_collapse, 0);
    }

    @Override
    public void onPanelExpanded(View panel) {
        edit_pin_title_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }
}

/*
 * Uploads a local image as a new pin onto one of the user's boards. start checks the login and the
 * uri extra. getUploadFile then resolves the uri to a file on a background thread, and the UI
 * thread adds a header with a name field, a preview and an add-board button. Boards load from the
 * server into the list below. Send validates the input and hands the file to
 * UploadPinIntentService. Rotate rewrites the image's EXIF orientation and refreshes the preview.
 * A local broadcast about a newly added board reloads the list.
 */
package pl.jaldaria.ui.pin.upload;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.board.mini.MiniBoardsResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.server.services.UploadPinIntentService_;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.ui.board.actions.BoardAction;
import pl.jaldaria.ui.board.add.AddBoardDialog_;
import pl.jaldaria.ui.board.mini.MiniBoardModel;
import pl.jaldaria.ui.board.mini.MiniBoardsAdapter;
import pl.jaldaria.utils.Device;

import retrofit.RetrofitError;

@SuppressLint("Registered")
@EActivity(R.layout.view_cm_with_list)
@OptionsMenu({R.menu.rotate_menu, R.menu.send_menu})
public class UploadPinActivity extends BackAnalyticsAdsActivity implements View.OnClickListener {
    // Stays null until boards have loaded; getDataAndUpload and boardClicked both check it.
    private MiniBoardsAdapter adapter;

    @ViewById(R.id.content_view)
    protected ListView mListView;

    @ViewById(R.id.content_manager_ll)
    protected CMLayout mCmLayout;

    private EditText mEditText;
    private ImageView pin_iv;

    @Extra
    protected String uri;

    @App
    protected ZApplication app;

    // Set on a background thread in getUploadFile, then read by UI-thread and other background
    // methods.
    private File fileToUpload;

    @AfterViews
    void start() {
        // A failed login check ends the screen. A missing uri shows the common error and also ends
        // it.
        if (!app.isLoggedWithToast()) {
            finish();
        } else if (!TextUtils.isEmpty(uri)) {
            mCmLayout.setContent(mListView);
            getUploadFile();
        } else {
            app.getToaster().showCommonError();
            finish();
        }
    }

    // Runs on the UI thread, so the background getUploadFile can call it.
    @UiThread
    void finishWithToast() {
        app.getToaster().showCommonError();
        finish();
    }

    @Background
    void getUploadFile() {
        // A null path, or a path whose file does not exist, closes the screen with an error.
        final String realPathFromURI = Device.getPath(this, Uri.parse(uri));
        if (realPathFromURI != null) {
            fileToUpload = new File(realPathFromURI);
            if (fileToUpload.exists()) {
                generateHeaderAndLoad(fileToUpload.getPath());
            } else {
                finishWithToast();
            }
        } else {
            finishWithToast();
        }
    }

    @UiThread
    void generateHeaderAndLoad(String realPathFromURI) {
        // Inflated against the list with attachToRoot false, so it gets list layout params without
        // being added twice. addHeaderView then marks it not selectable, so taps on it never reach
        // boardClicked.
        View header = getLayoutInflater().inflate(R.layout.upload_activity_header, mListView, false);
        mEditText = (EditText) header.findViewById(R.id.upload_pin_et);
        pin_iv = (ImageView) header.findViewById(R.id.upload_pin_iv);
        header.findViewById(R.id.upload_pin_add_board_btn).setOnClickListener(this);
        mListView.addHeaderView(header, null, false);
        displayImage();
        startLoader();
    }

    @UiThread
    void displayImage() {
        if (fileToUpload != null) {
            // skipMemoryCache makes a preview reloaded after rotation read the file again instead
            // of reusing the earlier bitmap. fit and centerInside scale the image to the view.
            app.getPicasso().load(fileToUpload).fit().centerInside().skipMemoryCache().into(pin_iv);
        }
    }

    // When offline, the error's retry button sends its click to onClick's default branch, which
    // calls this method again.
    private void startLoader() {
        if (app.isOnline()) {
            loadBoards();
        } else {
            mCmLayout.showErrorWithButton(getString(R.string.alert_connection_problems), this);
        }
    }

    // A null list means the request failed and an empty list means the user has no boards. Both
    // show an error with a retry button that ends up in onClick.
    @UiThread
    void fillBoardList(ArrayList<MiniBoardModel> boards) {
        if (boards != null) {
            if (boards.size() > 0) {
                adapter = new MiniBoardsAdapter(boards);
                mListView.setAdapter(adapter);
                mCmLayout.hideProgressBar();
            } else {
                mCmLayout.showErrorWithButton(getString(R.string.error_no_results), this);
            }
        } else {
            mCmLayout.showCommonErrorWithButton(this);
        }
    }

    // Checks run in order. The header, boards and file must all exist, or the common error
    // appears. The name needs at least 3 characters, so "ab" is rejected and "abc" passes. A board
    // must be selected, and the device must be online. The service is started from the application
    // context, and the screen finishes without waiting for the upload.
    private void getDataAndUpload() {
        if (mEditText != null && adapter != null && fileToUpload != null) {
            String name = mEditText.getText().toString();
            if (name != null && name.length() > 2) {
                long chosenBoardId = adapter.getSelectedBoardId();
                // -1 means no board is selected
                if (chosenBoardId != -1L) {
                    if (app.isOnlineWithToast()) {
                        UploadPinIntentService_.intent(app).uploadImage(fileToUpload, name, chosenBoardId).start();
                        finish();
                    }
                } else {
                    app.getToaster().showMessage(R.string.alert_choose_board);
                }
            } else {
                mEditText.requestFocus();
                app.getToaster().showMessage(R.string.dialog_not_enough_text);
            }
        } else {
            app.getToaster().showCommonError();
        }
    }

    @ItemClick(R.id.content_view)
    protected void boardClicked(final int position) {
        // List positions count the header rows. With one header, a tap at position 3 selects board
        // index 2.
        final int boardPosition = position - mListView.getHeaderViewsCount();
        if (adapter != null) {
            adapter.setSelectedByPosition(boardPosition);
        }
    }

    @Override
    public void onClick(View v) {
        // Serves both the add-board button and every retry button, which have other ids and reload
        // the boards.
        switch (v.getId()) {
            case R.id.upload_pin_add_board_btn:
                new AddBoardDialog_().show(getSupportFragmentManager(), "ADD_BOARD_DIALOG");
                break;
            default:
                startLoader();
                break;
        }
    }

    // Runs off the main thread. A RetrofitError is logged and turned into a null list, so
    // fillBoardList shows the common error with retry.
    @Background
    void loadBoards() {
        try {
            MiniBoardsResponse miniBoards = app.getServer().getMiniBoards(app.getUser().getLogin());
            fillBoardList(MiniBoardModel.getUsersBoards(miniBoards.user_boards));
        } catch (RetrofitError e) {
            Logger.e(e, "load boards error");
            fillBoardList(null);
        }
    }

    // Only a board-added action reloads the list, so a board created in AddBoardDialog can then be
    // chosen.
    @Receiver(actions = "pl.jaldaria.ui.board.actions.ADD_ACTION", local = true)
    protected void addBoardReceived(final Intent intent) {
        BoardAction action = BoardAction.findAction(intent);
        if (action != null && action.isBoardAdded()) {
            startLoader();
        }
    }

    @Override
    protected String getScreenName() {
        return "Dodawanie zszywki";
    }

    @OptionsItem(R.id.send_pin_item)
    void sendAction() {
        getDataAndUpload();
    }

    @OptionsItem(R.id.refresh_item)
    void rotateAction() {
        rotateImageUsingExif();
    }

    @Background
    void rotateImageUsingExif() {
        final File file = fileToUpload;
        try {
            if (file != null) {
                // rotate the EXIF orientation by 90 degrees clockwise
                ExifInterface exif = new ExifInterface(fileToUpload.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface
                        .ORIENTATION_NORMAL);
                switch (orientation) {
                    // The orientation steps through NORMAL, ROTATE_90, ROTATE_180, ROTATE_270 and
                    // back to NORMAL, each a further 90 degrees clockwise.
                    case ExifInterface.ORIENTATION_NORMAL:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_180));
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                        break;
                    // Any other value, including the mirrored ones, is replaced by ROTATE_90.
                    default:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                        break;
                }
                // Writes the new orientation into the file on disk, so the later upload carries
                // it. For example, ROTATE_270 becomes NORMAL. displayImage then posts the preview
                // refresh to the UI thread, and an IOException only gets logged.
                exif.saveAttributes();
                displayImage();
            }
        } catch (IOException e) {
            Logger.e(e, "rotate image error");
        }
    }
}

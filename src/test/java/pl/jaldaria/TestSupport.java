package pl.jaldaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.WrapperListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import pl.jaldaria.api.JaldariaInterceptor;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.api.response.board.mini.MiniBoardJsonModel;
import pl.jaldaria.api.response.pin.upload.UploadPinBase64Response;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.server.services.UploadPinIntentService_;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.LoadingGridView;
import pl.jaldaria.ui.main.creator.CreatorActivity_;
import pl.jaldaria.ui.pin.upload.UploadPinActivity_;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the replacement server, other users' sessions and a bounded wait for the
 * app's background work.
 */
public class TestSupport {

    public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** The server back to its seed, and the app logged out (its user is a singleton that outlives a test). */
    public static ReplacementServer freshServer() {
        ReplacementServer server = ReplacementServer.start();
        server.reset();
        ((ZApplication) RuntimeEnvironment.getApplication()).getUser().logoutUser();
        return server;
    }

    /** A client of the server as another user would have it, outside the app. */
    public static JaldariaServer as(final LoginResponse login) {
        return new RestAdapter.Builder().setEndpoint("http://jaldaria.pl").setRequestInterceptor(new JaldariaInterceptor() {
            @Override
            protected void interceptAuth(RequestInterceptor.RequestFacade request) {
                if (login != null) {
                    AuthParam.DATE.addToRequest(request, login.getAuthParams().getU_login_date());
                    AuthParam.PASSWORD.addToRequest(request, login.getAuthParams().getU_password());
                    AuthParam.LOGIN.addToRequest(request, login.getAuthParams().getU_login());
                    AuthParam.CHECKSUM.addToRequest(request, login.getAuthParams().getU_login_checksum());
                }
            }
        }).build().create(JaldariaServer.class);
    }

    public static LoginResponse register(String login) {
        LoginResponse response = as(null).registerViaEmail(login + "@example.com", login, "secret1", 1);
        assertTrue(response.getError(), response.isSuccess());
        return response;
    }

    /** Adds a board of the user's and returns its id. */
    public static long addBoard(JaldariaServer user, String login, String title) {
        assertTrue(user.addBoard(76, title).isSuccess());
        for (MiniBoardJsonModel board : user.getMiniBoards(login).user_boards) {
            if (board.title.equals(title)) {
                return board.id;
            }
        }
        throw new AssertionError("no board " + title);
    }

    public static void addPin(JaldariaServer user, long boardId, String title) {
        UploadPinBase64Response upload = user.uploadPinFile(PNG);
        assertTrue(user.commitPinUpload(title, boardId, upload.item_id, upload.image).isSuccess());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    public static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void awaitFinishing(final Activity activity) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Items in a loading grid (without its footer), -1 before it has an adapter. */
    public static int count(LoadingGridView grid) {
        ListAdapter adapter = grid == null ? null : grid.getGrid().getAdapter();
        return adapter == null ? -1 : ((WrapperListAdapter) adapter).getWrappedAdapter().getCount();
    }

    /** Waits until the loading grid with that id under root holds n items, and returns it. */
    public static LoadingGridView grid(final View root, final int id, final int n) {
        await(() -> count((LoadingGridView) root.findViewById(id)) == n);
        return (LoadingGridView) root.findViewById(id);
    }

    /** A picture as the camera or the gallery would leave it: a small PNG in the app's files. */
    public static File picture(Context context) throws IOException {
        File png = new File(context.getFilesDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(Base64.decode(PNG, 0));
        out.close();
        return png;
    }

    /** The item list of a chooser dialog (CreatorDialog, ProfileAvatarDialog). */
    public static ListView chooserList(DialogFragment chooser) {
        return (ListView) ((ViewGroup) chooser.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    /** Opens CreatorActivity with the intent, picks the chooser's item and answers the gallery with the picture; returns what it starts then. */
    public static Intent pickFromGallery(Intent creatorIntent, int item, Uri picture) {
        CreatorActivity_ creator = Robolectric.buildActivity(CreatorActivity_.class, creatorIntent).setup().get();
        chooserList((DialogFragment) creator.getSupportFragmentManager().findFragmentByTag("CREATOR_DIALOG")).performItemClick(null, item, item);
        Intent pick = shadowOf(creator).getNextStartedActivityForResult().intent;
        shadowOf(creator).clearNextStartedActivities();
        shadowOf(creator).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        return shadowOf(creator).getNextStartedActivity();
    }

    /** Waits until a board picker (content_view under its header) lists count boards. */
    public static void awaitBoards(Activity picker, final int count) {
        final ListView boards = (ListView) picker.findViewById(R.id.content_view);
        await(() -> boards.getAdapter() != null && boards.getAdapter().getCount() == count + boards.getHeaderViewsCount());
    }

    /** Names the pin, chooses the first board, sends and runs the upload service as the system would. */
    public static void sendPin(UploadPinActivity_ upload, String title) {
        awaitBoards(upload, 1);
        ((EditText) upload.findViewById(R.id.upload_pin_et)).setText(title);
        ((ListView) upload.findViewById(R.id.content_view)).performItemClick(null, 1, 1);
        shadowOf(upload).clickMenuItem(R.id.send_pin_item);
        assertTrue(upload.isFinishing());
        Robolectric.buildIntentService(UploadPinIntentService_.class, shadowOf(upload.getApplication()).getNextStartedService()).create().handleIntent();
        awaitToast(upload.getString(R.string.alert_uploaded_pin));
    }

    /** What the server serves at the address. */
    public static byte[] served(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    public static AlertDialog dialog(FragmentManager manager, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) manager.findFragmentByTag(tag)).getDialog();
    }

    /** Types the title into a board dialog once its categories came, and sends it. */
    public static void submitBoard(AlertDialog dialog, String title) {
        await(() -> ((Spinner) dialog.findViewById(R.id.category_sp)).getAdapter() != null);
        ((EditText) dialog.findViewById(R.id.board_et)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}

package pl.jaldaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.facebook.FacebookActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.jaldaria.api.JaldariaInterceptor;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.api.response.board.mini.MiniBoardJsonModel;
import pl.jaldaria.api.response.pin.list.PinListJsonModel;
import pl.jaldaria.api.response.pin.upload.UploadPinBase64Response;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.server.services.UploadPinIntentService_;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.system.widget.LoadingGridView;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.main.creator.CreatorActivity_;
import pl.jaldaria.ui.pin.list.PinsAdapter;
import pl.jaldaria.ui.pin.list.PinsGridView;
import pl.jaldaria.ui.pin.upload.UploadPinActivity_;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;
import pl.jaldaria.utils.ZPreferences;
import pl.jaldaria.utils.radial.RadialMenuItem;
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

    private static Picasso lastPicasso;

    /**
     * The server back to its seed, and the app logged out (its user is a singleton that outlives a
     * test). The last test's Picasso stops, so its threads don't outlive their application.
     */
    public static ReplacementServer freshServer() {
        ReplacementServer server = ReplacementServer.start();
        server.reset();
        ZApplication app = (ZApplication) RuntimeEnvironment.getApplication();
        app.getUser().logoutUser();
        if (lastPicasso != null && lastPicasso != app.getPicasso()) {
            lastPicasso.shutdown();
            // its threads stop; its views, still alive, may load on it without effect
            ReflectionHelpers.setField(lastPicasso, "shutdown", false);
            for (int i = 0; i < 10; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                } catch (RuntimeException e) {
                    // its network receiver went with its application
                }
            }
        }
        lastPicasso = app.getPicasso();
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

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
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

    /** Answers the Facebook sign-in the activity started, as the stand-in's host would, with the token. */
    public static void facebook(Activity activity, String token) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("access_token", token));
    }

    /** The NK sign-in page sends the browser on to the callback URL with the code. */
    public static void nkCallback(Activity nk, String code) {
        WebView web = (WebView) nk.findViewById(R.id.webview);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("http://pinboard.example/?nkconnect_state=callback&code=" + code);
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

    /** The shown error text of a content manager, or with button its retry button; null if none. */
    public static TextView shown(CMLayout cm, boolean button) {
        for (int i = 0; i < cm.getChildCount(); i++) {
            View v = cm.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && v instanceof Button == button) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Waits until the content manager with that id under root shows an error, and returns its text. */
    public static String error(final View root, final int id) {
        await(() -> root.findViewById(id) != null && shown((CMLayout) root.findViewById(id), false) != null);
        return shown((CMLayout) root.findViewById(id), false).getText().toString();
    }

    /** Connects or disconnects the device's network. */
    public static void online(boolean on) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The server's pin of that title, as the popular list has it. */
    public static PinListJsonModel pin(String title) {
        for (PinListJsonModel pin : as(null).getPopularPins(1).pins_data) {
            if (pin.title.equals(title)) {
                return pin;
            }
        }
        throw new AssertionError("no pin " + title);
    }

    /** The pin's key in the API's paths. */
    public static String key(String title) {
        return pin(title).link.replace("http://jaldaria.pl/p/", "");
    }

    /** The main screen as a later start leaves it (popular pins), once its grid holds that many pins. */
    public static MainActivity_ main(final int pins) {
        ZPreferences.setTutorialLearned(RuntimeEnvironment.getApplication());
        final MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        await(() -> pins(main).getCount() == pins);
        return main;
    }

    public static PinsGridView grid(Activity activity) {
        return (PinsGridView) activity.findViewById(R.id.pins_grid_view);
    }

    /** The pins of the activity's grid, without its header and footer. */
    public static PinsAdapter pins(Activity activity) {
        ListAdapter adapter = grid(activity).getGrid().getAdapter();
        return (PinsAdapter) (adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** The grid position (header included) of the pin of that title. */
    public static int position(Activity activity, String title) {
        for (int i = 0; i < pins(activity).getCount(); i++) {
            if (pins(activity).getItem(i).title.equals(title)) {
                return i + grid(activity).getGrid().getHeaderViewsCount();
            }
        }
        throw new AssertionError("no pin " + title);
    }

    /** Taps the grid's pin of that title and opens the pin screen its intent starts, details loaded. */
    public static WatchPinActivity_ watch(Activity host, String title) {
        grid(host).getGrid().performItemClick(null, position(host, title), 0);
        final WatchPinActivity_ watch = Robolectric.buildActivity(WatchPinActivity_.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> grid(watch).getGrid().getAdapter() != null && pins(watch).getCount() > 0);
        return watch;
    }

    /** Long-presses the grid's pin, then touches the radial menu's entry of that name. */
    public static void radial(Activity activity, String title, String entry) {
        int position = position(activity, title);
        grid(activity).getGrid().getOnItemLongClickListener().onItemLongClick(grid(activity).getGrid(), null, position, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        List<RadialMenuItem> entries = ReflectionHelpers.getField(menu.getContentView(), "entries");
        for (RadialMenuItem item : entries) {
            if (item.getName().equals(entry)) {
                item.menuActivated();
                return;
            }
        }
        fail("no entry " + entry);
    }

    /** A fresh server and a logged-out app. */
    public static ZApplication freshApp() {
        freshServer();
        return (ZApplication) RuntimeEnvironment.getApplication();
    }

    /** The header of the activity's pin grid (the pin screen's WatchPinHeaderView). */
    public static View header(Activity activity) {
        return grid(activity).getGrid().getAdapter().getView(0, null, null);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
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

    /** The dialog of the dialog fragment shown under that tag, once shown. */
    public static AlertDialog dialog(final FragmentManager manager, final String tag) {
        await(() -> manager.findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) manager.findFragmentByTag(tag)).getDialog();
    }

    /** Types the title into a board dialog once its categories came, and sends it. */
    public static void submitBoard(AlertDialog dialog, String title) {
        await(() -> ((Spinner) dialog.findViewById(R.id.category_sp)).getAdapter() != null);
        ((EditText) dialog.findViewById(R.id.board_et)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}

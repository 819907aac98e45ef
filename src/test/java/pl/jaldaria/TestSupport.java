package pl.jaldaria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.facebook.FacebookActivity;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import pl.jaldaria.api.JaldariaInterceptor;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.api.response.board.mini.MiniBoardJsonModel;
import pl.jaldaria.api.response.pin.upload.UploadPinBase64Response;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.system.widget.LoadingGridView;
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
}

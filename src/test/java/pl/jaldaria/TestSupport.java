package pl.jaldaria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import pl.jaldaria.api.JaldariaInterceptor;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.api.response.board.mini.MiniBoardJsonModel;
import pl.jaldaria.api.response.pin.upload.UploadPinBase64Response;
import pl.jaldaria.stub.ReplacementServer;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the replacement server, other users' sessions and a bounded wait for the
 * app's background work.
 */
public class TestSupport {

    public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    public static ReplacementServer freshServer() {
        ReplacementServer server = ReplacementServer.start();
        server.reset();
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

    /** Takes the device's network away or gives it back, as the app's connectivity checks see it. */
    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }
}

/*
 * Checks that calls made through the app's client carry the stored session of the logged-in user.
 * Logging in fails before registering and succeeds after, and a board can then be added. Once the
 * stored login date is altered, or the user logs out, the server refuses the same call.
 */
package pl.jaldaria.server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JaldariaServerClientTest {

    private JaldariaServerClient client;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        client = JaldariaServerClient_.getInstance_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void callsOfTheLoggedUserCarryTheStoredSession() {
        JaldariaServer server = client.getInstance();
        LoginResponse login = server.login("anna", "secret1");
        assertFalse(login.isSuccess());
        TestSupport.register("anna");
        login = server.login("anna", "secret1");
        client.getUser().loginUser(login);
        assertTrue(server.addBoard(76, "Garden").isSuccess());

        // Only the stored session changes; the server keeps the real one, so the two no longer
        // match.
        client.getUser().getAuthPref().u_login_date().put("2001-01-01 00:00:00");
        assertFalse(server.addBoard(76, "Kitchen").isSuccess());

        client.getUser().logoutUser();
        assertFalse(server.addBoard(76, "Kitchen").isSuccess());
    }
}

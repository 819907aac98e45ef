/*
 * Robolectric tests of the start sequence from SplashActivity_, on a fresh server holding anna's
 * board with two pins. next takes the activity's next started intent, asserts there is one and
 * prints its short class name, which is how the tests show the screens they pass through. They
 * follow the first start through the tutorial to the main screen's two pins, a later start with an
 * outdated stored login, and push registration on start with and without a logged-in user.
 */
package pl.jaldaria.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import pl.jaldaria.TestSupport;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.pin.list.PinsGridView;
import pl.jaldaria.ui.tutorial.TutorialActivity_;
import pl.jaldaria.utils.ZPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher, the tutorial on the first start, then the main screen with the
 * server's popular pins. Run alone, it prints the screens it follows.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ZApplication app;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        LoginResponse anna = TestSupport.register("anna");
        JaldariaServer server = TestSupport.as(anna);
        long board = TestSupport.addBoard(server, "anna", "Garden");
        TestSupport.addPin(server, board, "Red roses");
        TestSupport.addPin(server, board, "White tulips");
    }

    private Intent next(android.app.Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so calling next twice on one
        // activity reads two different starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        System.out.println("Screen: " + intent.getComponent().getShortClassName());
        return intent;
    }

    @Test
    public void firstStartShowsTheTutorialThenThePopularPins() {
        Intent intent = next(Robolectric.buildActivity(SplashActivity_.class).setup().get());
        assertEquals(TutorialActivity_.class.getName(), intent.getComponent().getClassName());

        TutorialActivity_ tutorial = Robolectric.buildActivity(TutorialActivity_.class, intent).setup().get();
        // Four clicks on next move the pager forward before got_it is clicked; the printed page
        // number shows where the pager ended.
        for (int page = 0; page < 4; page++) {
            tutorial.findViewById(R.id.next_button).performClick();
        }
        System.out.println("Tutorial page " + ((android.support.v4.view.ViewPager) tutorial.findViewById(R.id.pager)).getCurrentItem()
                + ": " + ((TextView) tutorial.findViewById(R.id.got_it_button)).getText());
        tutorial.findViewById(R.id.got_it_button).performClick();
        // Clicking got_it records the tutorial as learned, so later starts skip it.
        assertFalse(ZPreferences.ifTutorialNotLearned(app));
        intent = next(tutorial);
        assertEquals(MainActivity_.class.getName(), intent.getComponent().getClassName());

        final MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        final PinsGridView grid = (PinsGridView) main.findViewById(R.id.pins_grid_view);
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // Two is the number of pins added in setUp; no user is logged in here.
                return grid.getGrid().getAdapter() != null && grid.getGrid().getAdapter().getCount() == 2;
            }
        });
        for (int i = 0; i < grid.getGrid().getAdapter().getCount(); i++) {
            // getView with a null convertView inflates each row so its title can be printed.
            System.out.println("Popular pin: " + ((TextView) grid.getGrid().getAdapter().getView(i, null, grid).findViewById(R.id.title_tv)).getText());
        }
    }

    @Test
    public void laterStartGoesToMainAndARefusedSessionIsLoggedOut() {
        ZPreferences.setTutorialLearned(app);
        Intent intent = next(Robolectric.buildActivity(SplashActivity_.class).setup().get());
        assertEquals(MainActivity_.class.getName(), intent.getComponent().getClassName());
        // The default true means this passes only if the extra is present and false.
        assertFalse(intent.getBooleanExtra("wrongAuth", true));

        app.getUser().loginUser(TestSupport.register("bob"));
        // Overwriting the stored login checksum with "stale" makes the session invalid, so the
        // splash logs the user out and passes wrongAuth true to the main screen.
        app.getUser().getAuthPref().u_login_checksum().put("stale");
        final SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // The splash finishes only after its login check, so the test waits for that before
        // reading the next intent.
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        intent = next(splash);
        assertTrue(intent.getBooleanExtra("wrongAuth", false));
        assertFalse(app.getUser().isLogged());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The main activity started with wrongAuth true shows a dialog fragment once the looper
        // has idled.
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(dialog);
    }

    @Test
    public void aLoggedInStartRegistersALostPushRegistrationALoggedOutOneNothing() {
        ZPreferences.setTutorialLearned(app);
        // Fixed values put into the "gcm" preferences before the first start.
        app.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().putString("registration_id", "old").putInt("appVersion", 105).commit();
        // This start runs logged out and must register nothing.
        Robolectric.buildActivity(SplashActivity_.class).setup();
        // had the logged-out start registered, the id it stored would keep this start from registering
        app.getUser().loginUser(TestSupport.register("bob"));
        Robolectric.buildActivity(SplashActivity_.class).setup();
        // bob's start registers push, so the server ends up with a push id for him.
        TestSupport.await(() -> ReplacementServer.start().gcmId("bob") != null);
    }
}

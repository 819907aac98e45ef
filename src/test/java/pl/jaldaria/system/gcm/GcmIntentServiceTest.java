/*
 * Each test starts from a fresh server and a quiet window that does not include the current hour.
 * push broadcasts a push message, idles the main looper so the receiver starts GcmIntentService,
 * runs that service by hand and returns notification 1. tab reads which tab the notification's tap
 * would open. The tests vary the message type, the quiet hours and the notifications setting, and
 * check the notification or its absence.
 */
package pl.jaldaria.system.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import pl.jaldaria.TestSupport;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.stub.ReplacementServer;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.activities.WatchActivitiesActivity_;
import pl.jaldaria.ui.auth.login.LoginActivity_;
import pl.jaldaria.ui.main.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: registration after login, then messages delivered as the push service would, turned into
 * a notification that opens the activities on the message's tab, unless quiet hours or the
 * settings say no.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private ZApplication app;
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        // Quiet from an hour from now until the current hour, the window the other tests rely on
        // to still get a notification.
        quietHours(1, 0);
    }

    /** Quiet from the current hour plus the one offset till the current hour plus the other. */
    private void quietHours(int fromOffset, int tillOffset) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // At hour 14, offsets 1 and 2 store "15" and "16".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("do_not_beep_from", String.valueOf(hour + fromOffset))
                .putString("do_not_beep_till", String.valueOf(hour + tillOffset)).apply();
    }

    /** The notification the message leaves, or null. */
    private Notification push(String type) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes a null result mean that this message alone left no notification.
        notifications.cancelAll();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("type", type).putExtra("title", "<b>bob</b>").putExtra("message", "about your pin");
        app.sendBroadcast(message);
        // Delivers the broadcast, so the receiver can start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // Started services are not run by the test environment, so the service is built and its
        // intent handled here.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        return shadowOf(notifications).getNotification(1);
    }

    private static int tab(Notification notification) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WatchActivitiesActivity_.class.getName(), tap.getComponent().getClassName());
        // -1 when the intent has no tab extra.
        return tap.getIntExtra("activityTabPosition", -1);
    }

    @Test
    public void afterLoginAPushNotifiesAndOpensItsTab() {
        TestSupport.register("anna");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_activity_login_et)).setText("anna");
        ((EditText) login.findViewById(R.id.login_activity_password_et)).setText("secret1");
        login.findViewById(R.id.usual_login).performClick();
        // Registration runs in the background after login, so the server's record is polled.
        TestSupport.await(() -> server.gcmId("anna") != null);
        assertEquals("YOUR_GCM_SENDER_ID:" + app.getPackageName(), server.gcmId("anna"));

        Notification notification = push("comment");
        assertEquals("bob", shadowOf(notification).getContentTitle().toString());
        assertEquals("about your pin", shadowOf(notification).getContentText().toString());
        // A comment message opens tab 1.
        assertEquals(1, tab(notification));
    }

    @Test
    public void theTypeChoosesTheTabAsWritten() {
        // Like, repin and a missing type open tab 0; a reply to a comment opens tab 1, as a
        // comment does.
        assertEquals(0, tab(push("like")));
        assertEquals(1, tab(push("reply_comment")));
        assertEquals(0, tab(push("repin")));
        assertEquals(0, tab(push(null)));
    }

    @Test
    public void quietHoursOrNotificationsOffShowNothing() {
        // A window starting and ending at the current hour counts as quiet, as does one running
        // from now to an hour later.
        quietHours(0, 0);
        assertNull(push("like"));
        quietHours(0, 1);
        assertNull(push("like"));
        // a window within the day that has not begun yet
        quietHours(1, 2);
        assertNotNull(push("like"));
        quietHours(1, 0);
        // Turning new-message notifications off suppresses the message even outside quiet hours.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message", false).apply();
        assertNull(push("like"));
    }
}

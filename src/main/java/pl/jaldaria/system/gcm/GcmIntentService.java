/*
 * Turns incoming push messages into a status-bar notification. onHandleIntent checks that the
 * intent has extras and is a regular message. sendNotification then applies the user's settings
 * (notifications on, quiet hours), picks the activity tab from the message type, loads the
 * sender's avatar and posts the notification. Completion is signalled to GcmBroadcastReceiver
 * after each intent. Avatar loading blocks, which is acceptable because IntentService runs
 * onHandleIntent on its worker thread.
 */
package pl.jaldaria.system.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Calendar;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.ui.activities.WatchActivitiesActivity_;

public class GcmIntentService extends IntentService {

    /**
     * Action to handle incoming GCM messages
     */
    public static final String INTENT_ACTION_HANDLE_GCM = "pl.jaldaria.system.gcm";

    /**
     * The id is fixed, so each new notification replaces the one still shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(extras);
            }
        }

        // Reached for every intent, including empty or non-message ones, so the receiver is told
        // the work is done each time.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle extra) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        boolean notifications_new_message = sharedPref.getBoolean("notifications_new_message", true);

        if (!notifications_new_message) {
            return;
        }
        // Both hours are stored as strings; a value that isn't an integer makes parseInt throw
        // NumberFormatException.
        int do_not_beep_from = Integer.parseInt(sharedPref.getString("do_not_beep_from", "22"));
        int do_not_beep_till = Integer.parseInt(sharedPref.getString("do_not_beep_till", "7"));

        Calendar calendarNow = Calendar.getInstance();
        int hourNow = calendarNow.get(Calendar.HOUR_OF_DAY);

        // A notification is shown only outside from <= hour < till (that window may run past
        // midnight). With the defaults 22 and 7, that is 7:00 to 21:59.
        boolean hourNowBeforeFrom = !(hourNow >= do_not_beep_from && hourNow < 24);

        // Together with the line above, before means hour < from and after means hour >= till.
        // Example with from 9 and till 17: at 12 both flags are false, so the first branch returns
        // and nothing is shown. At 20 before is false but after is true, so the method goes on.
        boolean hourNowAfterTill = !(hourNow < do_not_beep_till && hourNow >= 0);

        // no notification during the quiet hours
        if (do_not_beep_from < do_not_beep_till ? !(hourNowBeforeFrom || hourNowAfterTill) : !(hourNowBeforeFrom && hourNowAfterTill)) {
            // When from equals till, the else branch runs and before and after can never both be
            // true, so every hour counts as quiet.
            return;
        }

        Logger.e("notification=" + extra.toString());

        int selectedTab = 0;

        // A missing or unknown type leaves tab 0, the same tab as like; any type containing
        // comment selects tab 1.
        String type = extra.getString("type");

        if (type != null) {
            if (type.equals("like")) {
                selectedTab = 0;
            } else if (type.contains("comment")) {
                selectedTab = 1;
            }
        }

        String msg = extra.getString("message");
        String title = extra.getString("title");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(Html.fromHtml(title))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentText(Html.fromHtml(msg))
                        .setAutoCancel(true);

        String avatarUrl = extra.getString("avatar");
        Bitmap avatar = null;

        if (avatarUrl != null) {
            // On IOException the avatar stays null, and the notification is posted without a large
            // icon.
            try {
                avatar = Picasso.with(this)
                        .load(avatarUrl)
                        .resizeDimen(R.dimen.notification_large_icon_height, R.dimen.notification_large_icon_height)
                        .centerInside()
                        .get();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (avatar != null) {
            mBuilder.setLargeIcon(avatar);
        }

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = WatchActivitiesActivity_.intent(this).activityTabPosition(selectedTab).get();

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so the tab of the latest message wins.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    }

}

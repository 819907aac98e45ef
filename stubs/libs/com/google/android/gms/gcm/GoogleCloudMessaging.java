// Stand-in for Google Play services' GoogleCloudMessaging: registration ids are made locally from the sender id and the app's package; messages arrive as the c2dm RECEIVE broadcast to the app's GCM receiver.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static GoogleCloudMessaging instance;

    private final Context context;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String register(String senderId) throws IOException {
        registrationId = senderId + ":" + context.getPackageName();
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        registrationId = null;
    }

    /**
     * A c2dm RECEIVE intent is a message unless its "message_type" extra says otherwise; any other intent has no type.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}

/*
 * Manages the device's push registration. registerGCM gets an id from Google Cloud Messaging off
 * the main thread, saves it in the private gcm preferences together with CURRENT_APP_VERSION, and
 * sends it to the server as a register request. unRegisterGCM drops the id with GCM, blanks the
 * saved copy and sends a clear request. A saved id counts only when it is non-empty and was saved
 * under the same version constant. Register failures are logged and shown as the
 * cant_enable_notifications toast; unregister failures are only logged.
 */
package pl.jaldaria.system.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

import pl.jaldaria.api.response.gcm.GcmRegisterOrClearResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;

import retrofit.RetrofitError;

@EBean
public class GCMBean {

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PREFERENCES_GCM = "gcm";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String GCM_REGISTER_TYPE = "register";
    private static final String GCM_CLEAR_TYPE = "clear";
    /**
     * Written next to each saved id; raising it makes every id saved under an earlier value read
     * back as empty.
     */
    private static final int CURRENT_APP_VERSION = 106;

    @App
    protected ZApplication app;

    private void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getGcmPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // The version is written with the id every time, including the blank write done when
        // unregistering.
        editor.putInt(PROPERTY_APP_VERSION, CURRENT_APP_VERSION);
        editor.apply();
    }

    private SharedPreferences getGcmPreferences() {
        return app.getSharedPreferences(PREFERENCES_GCM, Context.MODE_PRIVATE);
    }

    public boolean hasPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    private String getRegistrationId() {
        final SharedPreferences prefs = getGcmPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            return "";
        }

        // a registration stored by another app version is treated as missing
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // Example: a saved id stored with version 105 returns empty, and so does a saved id with
        // no version key, because the Integer.MIN_VALUE default never equals 106.
        if (registeredVersion != CURRENT_APP_VERSION) {
            return "";
        }
        return registrationId;
    }

    public boolean isRegistered() {
        return !TextUtils.isEmpty(getRegistrationId());
    }

    @Background
    public void registerGCM() {
        if (hasPlayServices()) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(app);
                String registrationId = gcm.register(SENDER_ID);
                // An empty id from GCM is neither saved nor sent, and no toast is shown in that
                // case.
                if (registrationId.length() > 0) {
                    storeRegistrationId(registrationId);
                    // The id is saved locally before the server call, so isRegistered reports true
                    // even if the server rejects the id or the request fails.
                    GcmRegisterOrClearResponse register = app.getServer().registerOrClearGcmId(GCM_REGISTER_TYPE, registrationId);
                    if (!register.isSuccess()) {
                        Logger.e("registration of gcm on server failed");
                        app.getToaster().showMessage(R.string.cant_enable_notifications);
                    } else {
                        Logger.e("gcm enabled");
                    }
                }
            } catch (RetrofitError | IOException e) {
                app.getToaster().showMessage(R.string.cant_enable_notifications);
                Logger.e(e, "GCM error");
            }
        } else {
            Logger.e("no play services");
            app.getToaster().showMessage(R.string.cant_enable_notifications);
        }
    }

    public void unRegisterGCM() {
        try {
            if (hasPlayServices()) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(app);
                gcm.unregister();
                Logger.e("unregistered gcm successfully");
            }
            // The saved id is blanked and the server clear is sent even when Play Services are
            // missing.
            storeRegistrationId("");

            GcmRegisterOrClearResponse response = app.getServer().registerOrClearGcmId(GCM_CLEAR_TYPE, null);
            Logger.e(response.toString() + (response.isSuccess() ? "gcm cleared from server success" : "gcm clear from server failed"));
        } catch (RetrofitError | IOException e) {
            Logger.e(e, "unregister error");
        }
    }

}

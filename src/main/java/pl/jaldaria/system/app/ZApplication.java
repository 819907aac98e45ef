/*
 * Holds the app-wide services. AndroidAnnotations injects the server client, toaster and dimension
 * manager into the fields, and onCreate sets up the Facebook SDK, logging, Crashlytics through
 * Fabric and a Picasso instance. Other code reaches these through the getters, so they are only
 * usable after onCreate has run. The login and online checks return a flag and show a toast
 * through the shared Toaster when the check fails, so callers can bail out with one call. A static
 * helper opens the system share chooser for plain text.
 */
package pl.jaldaria.system.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.server.JaldariaServerClient;
import pl.jaldaria.system.auth.UserManager;
import pl.jaldaria.system.widget.Toaster;
import pl.jaldaria.ui.pin.PinDimensionManager;
import pl.jaldaria.utils.Device;
import pl.jaldaria.utils.bitmap.CirclePicassoTransform;

@EApplication
public class ZApplication extends Application {

    @Bean
    protected JaldariaServerClient jaldariaServerClient;

    @Bean
    protected Toaster toaster;

    @Bean
    protected PinDimensionManager dimensionManager;

    private Picasso picasso;

    /**
     * Plain flag that only callers change through setVisible; this class never sets it on its own.
     */
    private boolean isVisible = false;

    public static void openShareText(String textToShare, Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        // The chooser title comes from the share_with string of the same context that launches the
        // chooser.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_with)));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(this);

        // disabled(false) keeps crash reporting on, but the kit only takes effect once it is
        // passed to Fabric.with below.
        Crashlytics crashlytics = new Crashlytics.Builder().disabled(false).build();

        // LogLevel.NONE stops Logger from printing, so the Logger calls across the app, including
        // the one at the end of this method, produce no output.
        Logger.init("JaldariaLog")
                .methodCount(3)
                .methodOffset(2)
                .logLevel(LogLevel.NONE);

        Fabric.with(this, crashlytics);

        picasso = new Picasso.Builder(this).build();
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        Logger.e("APP CREATED");
    }

    public JaldariaServer getServer() {
        return jaldariaServerClient.getInstance();
    }

    public JaldariaServerClient getServerClient() {
        return jaldariaServerClient;
    }

    public Picasso getPicasso() {
        return picasso;
    }

    public Toaster getToaster() {
        return toaster;
    }

    public PinDimensionManager getDimensionManager() {
        return dimensionManager;
    }

    public CirclePicassoTransform getCircleTransform() {
        return dimensionManager.getTransformation();
    }

    public UserManager getUser() {
        return jaldariaServerClient.getUser();
    }

    /**
     * Pairs with isOnlineWithToast: the toast is shown only for the false result, and the flag is
     * returned either way.
     */
    public boolean isLoggedWithToast() {
        boolean logged = getUser().isLogged();
        if (!logged) {
            toaster.showNotLoggedError();
        }
        return logged;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isOnline() {
        return Device.isOnline(this);
    }

    public boolean isOnlineWithToast() {
        boolean online = Device.isOnline(this);
        if (!online) {
            toaster.showConnectionError();
        }
        return online;
    }

    /**
     * Path is <public Pictures>/Moja Jaldaria/. The mkdirs result is not checked, so callers should
     * confirm the directory exists before writing.
     */
    public File getJaldariaDirectory() {
        File localDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Moja Jaldaria/");
        if (!localDirectory.isDirectory()) {
            localDirectory.mkdirs();
        }

        return localDirectory;
    }

}

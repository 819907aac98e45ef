/*
 * Decides where the app starts. start runs once injection is done: with a logged-in user and a
 * network it calls checkAuth in the background, and otherwise it goes straight to openNext with no
 * auth problem. checkAuth logs out only when the server answers that the check failed. Otherwise
 * it registers for push when not yet registered. openNext then starts the tutorial or the main
 * screen and finishes this one.
 */
package pl.jaldaria.ui.splash;

import android.annotation.SuppressLint;

import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.AnalyticsAdsActivity;
import pl.jaldaria.system.gcm.GCMBean;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.tutorial.TutorialActivity_;
import pl.jaldaria.utils.ZPreferences;
import retrofit.RetrofitError;

/**
 * The launcher: checks a stored session with the server (a kept one registers a lost push
 * registration again), then opens the tutorial on the first start or the main screen, telling it
 * when the session was refused.
 */
@EActivity(R.layout.splash_activity)
@SuppressLint("Registered")
public class SplashActivity extends AnalyticsAdsActivity {

    @App
    ZApplication app;
    @Bean
    GCMBean gcmBean;

    @AfterInject
    protected void start() {
        if (app.getUser().isLogged() && app.isOnline()) {
            checkAuth();
        } else {
            openNext(false);
        }
    }

    @Background
    protected void checkAuth() {
        boolean wrongAuth = false;
        try {
            wrongAuth = !app.getServer().checkAuth().isSuccess();
        } catch (RetrofitError e) {
            // A network or server error leaves wrongAuth false, so the stored session is kept and
            // registration is still attempted.
            Logger.e(e.toString());
        }
        if (wrongAuth) {
            app.getUser().logoutUser();
        } else if (!gcmBean.isRegistered()) {
            gcmBean.registerGCM();
        }
        openNext(wrongAuth);
    }

    @UiThread
    protected void openNext(boolean wrongAuth) {
        if (ZPreferences.ifTutorialNotLearned(this)) {
            TutorialActivity_.intent(this).wrongAuth(wrongAuth).start();
        } else {
            MainActivity_.intent(this).wrongAuth(wrongAuth).start();
        }
        // Finishing means back from the next screen does not return here.
        finish();
    }

    @Override
    protected String getScreenName() {
        return "Splash screen";
    }
}

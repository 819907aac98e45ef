/*
 * Subclass that carries out PhoneContactsAdapter's annotations. It sets the application instance
 * at construction, runs inviteProfile on the background executor and posts notifyDataFromUI to the
 * main looper. Each getInstance_ call creates a new adapter.
 */
package pl.jaldaria.ui.profile.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

import pl.jaldaria.system.app.ZApplication_;

public final class PhoneContactsAdapter_ extends PhoneContactsAdapter
{
    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private PhoneContactsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PhoneContactsAdapter_ getInstance_(Context context) {
        return new PhoneContactsAdapter_(context);
    }

    private void init_() {
        app = ZApplication_.getInstance();
    }

    /**
     * Replaces the stored context and sets the application instance again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * @see pl.jaldaria.ui.profile.contacts.PhoneContactsAdapter#notifyDataFromUI()
     */
    @Override
    public void notifyDataFromUI() {
        // Posts to the main thread even when already on it, so the refresh runs on a later pass of
        // the main loop.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                PhoneContactsAdapter_.super.notifyDataFromUI();
            }
        });
    }

    /**
     * @see pl.jaldaria.ui.profile.contacts.PhoneContactsAdapter#inviteProfile(int)
     */
    @Override
    public void inviteProfile(final int position) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhoneContactsAdapter_.super.inviteProfile(position);
                } catch (Throwable e) {
                    // Any exception escaping the background invite is passed to the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}

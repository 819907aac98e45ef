package pl.jaldaria.ui.main.left;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import org.androidannotations.api.BackgroundExecutor;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication_;
import pl.jaldaria.ui.activities.ActivitiesCounter;

/**
 * AndroidAnnotations subclass. It moves refreshAdapter onto a background executor and showCounters
 * onto the main thread.
 */
public final class LeftMenuAdapter_ extends LeftMenuAdapter {
    private Context context_;
    /**
     * Bound to the main looper, so showCounters always runs on the UI thread whichever thread
     * calls it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private LeftMenuAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LeftMenuAdapter_ getInstance_(Context context) {
        // Each call creates a new adapter; nothing is shared between callers.
        return new LeftMenuAdapter_(context);
    }

    private void init_() {
        listElements = context_.getResources().getStringArray(R.array.left_menu_navigation);
        layoutInflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = ZApplication_.getInstance();
    }

    public void rebind(Context context) {
        // A new context re-reads the menu strings, the inflater and the app instance.
        context_ = context;
        init_();
    }

    /**
     * @see pl.jaldaria.ui.main.left.LeftMenuAdapter#showCounters(ActivitiesCounter)
     */
    @Override
    public void showCounters(final ActivitiesCounter counter) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                LeftMenuAdapter_.super.showCounters(counter);
            }
        });
    }

    /**
     * @see pl.jaldaria.ui.main.left.LeftMenuAdapter#refreshAdapter()
     */
    @Override
    public void refreshAdapter() {
        // Queued with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LeftMenuAdapter_.super.refreshAdapter();
                } catch (Throwable e) {
                    // Throwables go to the default uncaught handler instead of being lost on the
                    // executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}

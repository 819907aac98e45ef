/*
 * Fills app with the ZApplication_ instance and runs registerGCM through BackgroundExecutor. Calls
 * to registerGCM return at once, and the work happens on a background thread.
 */
package pl.jaldaria.system.gcm;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

import pl.jaldaria.system.app.ZApplication_;

public final class GCMBean_
    extends GCMBean
{

    private Context context_;

    private GCMBean_(Context context) {
        context_ = context;
        init_();
    }

    public static GCMBean_ getInstance_(Context context) {
        // Returns a new instance on every call; instances share nothing but the app object.
        return new GCMBean_(context);
    }

    private void init_() {
        app = ZApplication_.getInstance();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void registerGCM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GCMBean_.super.registerGCM();
                } catch (Throwable e) {
                    // Any Throwable from the work goes to the default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}

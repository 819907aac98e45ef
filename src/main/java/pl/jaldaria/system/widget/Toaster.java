package pl.jaldaria.system.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.app.acts.R;

/**
 * Toasts for the whole app. Every method posts to the UI thread, so services and background
 * methods may call them.
 */
@EBean
public class Toaster {

    @RootContext
    protected Context context;

    @UiThread
    public void showMessage(int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or empty text, e.g. a missing server error, shows the common error.
     */
    @UiThread
    public void showMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(context, R.string.alert_try_again, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    public void showCommonError() {
        Toast.makeText(context, R.string.alert_try_again, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    public void showConnectionError() {
        Toast.makeText(context, R.string.alert_connection_problems, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    public void showNotLoggedError() {
        Toast.makeText(context, R.string.alert_not_logged, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    public void showMessageOnCenter(int textRes) {
        Toast toast = Toast.makeText(context, textRes, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

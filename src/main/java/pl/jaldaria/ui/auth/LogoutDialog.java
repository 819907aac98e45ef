/*
 * Shows an auth-error dialog whose single OK button calls logOutPressed on the hosting activity
 * through LogOutListener. The listener is taken from the activity in onAttach and dropped in
 * onDetach, so the button reaches it only while the dialog is attached.
 */
package pl.jaldaria.ui.auth;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.fragment.AnalyticsDialogFragment;

public class LogoutDialog extends AnalyticsDialogFragment {

    public static void showAlert(FragmentManager fragmentManager) {
        LogoutDialog alert = new LogoutDialog();
        alert.show(fragmentManager, "");
    }

    private LogOutListener callback;

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

        builder
                .setTitle(R.string.dialog_ups_title)
                .setMessage(R.string.auth_error_dialog)
                .setNegativeButton(R.string.dialog_ok_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.logOutPressed();
                        }
                    }
                });

        return builder;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LogOutListener) {
            callback = (LogOutListener) activity;
        } else {
            // A host activity that does not implement LogOutListener makes the dialog fail as soon
            // as it attaches.
            throw new IllegalArgumentException("IMPLEMENT CALLBACK");
        }
    }

    @Override
    public void onDetach() {
        // Cleared before detaching, so the click handler's null check stops calls into an activity
        // the dialog has left.
        callback = null;
        super.onDetach();
    }

    @Override
    protected String getScreenName() {
        return "Dialog wylogowywania";
    }

    public interface LogOutListener {
        void logOutPressed();
    }
}

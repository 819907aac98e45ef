/*
 * Receives images shared into the app. After injection it checks login and then connectivity, and
 * closes if either fails. It accepts only ACTION_SEND with an image/ MIME type. A non-null stream
 * URI is passed as a string to UploadPinActivity_, and every path through start ends by finishing
 * this activity.
 */
package pl.jaldaria.ui.sharing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;

import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.AnalyticsAdsActivity;
import pl.jaldaria.ui.pin.upload.UploadPinActivity_;

@EActivity(R.layout.splash_activity)
@SuppressLint("Registered")
public class SharingActivity extends AnalyticsAdsActivity {

    @App
    ZApplication app;

    @AfterInject
    protected void start() {
        // Login is checked before connectivity; failing either one ends the activity at once.
        if (!app.isLoggedWithToast()) {
            finish();
        } else {
            Logger.e("is logged");
            if (!app.isOnlineWithToast()) {
                finish();
            } else {
                Logger.e("is online");
                Intent intent = getIntent();
                String action = intent.getAction();
                String type = intent.getType();

                // Rejects a null type and any non-image type, such as text/plain, with a common
                // error toast.
                if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
                    handleSendImage(intent);
                } else {
                    Logger.e("not an image");
                    app.getToaster().showCommonError();
                    finish();
                }
            }
        }
    }

    void handleSendImage(Intent intent) {
        // EXTRA_STREAM carries the shared content URI; null means the sender attached none.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Logger.e("imageUri = " + imageUri.toString());
            UploadPinActivity_.intent(this).uri(imageUri.toString()).start();
        } else {
            app.getToaster().showCommonError();
            Logger.e("imageUri = null");
        }
        finish();
    }

    @Override
    protected String getScreenName() {
        return "Sharing screen";
    }
}

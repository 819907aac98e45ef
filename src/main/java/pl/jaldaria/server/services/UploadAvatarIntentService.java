/*
 * Uploads a local image as the user's avatar: the string URI is resolved to a file path, the file
 * is Base64-encoded and sent to the server, and on success the local file URI becomes the user's
 * avatar and is sent as a local broadcast built by ProfileAction.getChangeAvatar. The underscore
 * subclass assigns app in onCreate and routes the "uploadAvatar" action here.
 */
package pl.jaldaria.server.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.orhanobut.logger.Logger;

import java.io.File;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.profile.actions.ProfileAction;
import pl.jaldaria.utils.Device;

import retrofit.RetrofitError;

@SuppressLint("Registered")
@EIntentService
public class UploadAvatarIntentService extends IntentService {

    @App
    protected ZApplication app;

    public UploadAvatarIntentService() {
        super("UploadAvatarIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Each failure is reported differently: an unresolvable URI shows the not-local-file toast, a
     * null Base64 result or a RetrofitError ends with no toast, and a server-side failure shows
     * the server's error text.
     */
    @ServiceAction
    void uploadAvatar(String uri) {
        Logger.d("uploadAvatar Start");

        Intent broadcast;
        String path = Device.getPath(this, Uri.parse(uri));
        if (path != null) {
            // Shown before encoding and the blocking server call, so the user gets feedback while
            // they run.
            app.getToaster().showMessage(R.string.uploading_avatar);

            File fileToUpload = new File(path);
            String imageBase64 = Device.getBase64ofFile(fileToUpload, this);
            if (imageBase64 != null) {
                try {
                    SuccessResponse response = app.getServer().saveUserAvatar(imageBase64);
                    if (response.isSuccess()) {
                        Logger.e("uploadAvatar Finish success");
                        String url = Uri.fromFile(fileToUpload).toString();
                        app.getUser().setAvatar(url);
                        broadcast = ProfileAction.getChangeAvatar(url);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
                        app.getToaster().showMessage(R.string.changed_avatar);
                    } else {
                        Logger.e("uploadAvatar Finish error=%s", response.getError());
                        app.getToaster().showMessage(response.getError());
                    }
                } catch (RetrofitError ex) {
                    Logger.e(ex, "uploadAvatar Finish error");
                }
            }
        } else {
            app.getToaster().showMessage(R.string.alert_not_local_file);
        }
    }

}

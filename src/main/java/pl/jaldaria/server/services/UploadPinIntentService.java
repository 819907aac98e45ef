/*
 * Publishes a local image file as a pin in two server calls: the Base64 of the file is uploaded
 * first, and the item_id and image from that response are then committed together with the pin
 * title and board id. A toast reports success or either step's error text. The underscore subclass
 * assigns app in onCreate and routes the "uploadImage" action here.
 */
package pl.jaldaria.server.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import com.orhanobut.logger.Logger;

import java.io.File;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.api.response.pin.upload.UploadPinBase64Response;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.utils.Device;

import retrofit.RetrofitError;

@SuppressLint("Registered")
@EIntentService
public class UploadPinIntentService extends IntentService {

    @App
    protected ZApplication app;

    public UploadPinIntentService() {
        super("UploadPinIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @ServiceAction
    void uploadImage(File fileToUpload, String pinTitle, long boardId) {
        Logger.d("uploadPin Start");

        String imageBase64 = Device.getBase64ofFile(fileToUpload, this);
        if (imageBase64 != null) {
            try {
                UploadPinBase64Response response = app.getServer().uploadPinFile(imageBase64);
                if (response.isSuccess()) {

                    // Runs only after the file upload succeeded, since it needs that response's
                    // item_id and image.
                    SuccessResponse finishResponse = app.getServer().commitPinUpload(pinTitle, boardId, response.item_id, response.image);
                    if (finishResponse.isSuccess()) {
                        Logger.d("uploadPin Finish successfully");
                        app.getToaster().showMessage(R.string.alert_uploaded_pin);
                    } else {
                        Logger.e("uploadPin Finish error=%s", finishResponse.getError());
                        app.getToaster().showMessage(finishResponse.getError());
                    }
                } else {
                    // The file upload failed, so the commit step is never attempted.
                    Logger.e("uploadPin Finish error=" + response.error);
                    app.getToaster().showMessage(response.error);
                }
            } catch (RetrofitError ex) {
                Logger.e(ex, "uploadPin Finish error");
            }
        }
    }

}

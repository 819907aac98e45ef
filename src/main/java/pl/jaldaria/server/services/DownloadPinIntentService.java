/*
 * Saves a remote pin image as a PNG named by the current time in the app's directory, fetching a
 * watermarked variant of the given URL rather than the URL itself. The underscore subclass assigns
 * app in onCreate and routes the "downloadPin" intent action to downloadPin, which runs on the
 * IntentService worker thread one intent at a time. The result is reported by a toast: the
 * pin-downloaded message if the file still exists at the end, the common error otherwise.
 */
package pl.jaldaria.server.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.utils.Device;

@SuppressLint("Registered")
@EIntentService
public class DownloadPinIntentService extends IntentService {

    /**
     * Null until the subclass's onCreate assigns it; downloadPin dereferences it without a check.
     */
    @App
    protected ZApplication app;

    public DownloadPinIntentService() {
        super("DownloadPinIntentService");
    }

    /**
     * Does nothing; the subclass calls it first and then does the action dispatch itself.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @ServiceAction
    public void downloadPin(String pinDownloadUrl) {
        Logger.i("start download pin from %s", pinDownloadUrl);
        // A null or empty URL, or external storage not mounted, skips straight to the failure
        // toast.
        if (!TextUtils.isEmpty(pinDownloadUrl) && isExternalStorageWritable()) {
            try {
                File folder = app.getJaldariaDirectory();
                File imageFile = new File(folder, Long.toString(System.currentTimeMillis()) + ".png");
                // If a file with this millisecond name already exists, createNewFile returns false
                // and the call ends in the failure toast without any download.
                if (imageFile.createNewFile()) {
                    URL url = new URL(pinDownloadUrl);
                    // getPath starts with "/", so parts[0] is an empty string, which the loop
                    // skips; split also drops trailing empty strings.
                    String[] parts = url.getPath().split("/");
                    // the watermarked image lives under a "w_" prefixed fourth path segment
                    String watermarkUrl = url.getProtocol() + "://" + url.getHost() + "/";
                    int last = parts.length - 1;
                    for (int i = 0; i < parts.length; i++) {
                        if (i > 0) {
                            if (i == 3) {
                                if (last > i) {
                                    watermarkUrl += "w_" + parts[i] + "/";
                                } else {
                                    watermarkUrl += "w_" + parts[i];
                                }
                            } else {
                                if (last == i) {
                                    watermarkUrl += parts[i];
                                } else {
                                    watermarkUrl += parts[i] + "/";
                                }
                            }
                        }
                    }
                    Logger.i("download pin with watermark from %s", watermarkUrl);
                    FileOutputStream out = null;
                    try {
                        // get() blocks until the bitmap is loaded, which happens on the
                        // IntentService worker thread.
                        Bitmap bitmap = app.getPicasso().load(watermarkUrl).get();
                        out = new FileOutputStream(imageFile);
                        // PNG is lossless, so the quality argument 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e) {
                        Logger.e(e, "downloadPinError");
                        // The empty or partial file goes, so the failure toast is shown below.
                        imageFile.delete();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                    // Runs on both outcomes, after the stream is closed.
                    Device.refreshSd(imageFile, app);
                    // Only the catch above deletes the file, so its existence here means the
                    // bitmap was written.
                    if (imageFile.exists()) {
                        Logger.i("end download pin = success");
                        app.getToaster().showMessage(R.string.alert_downloaded_pin);
                        return;
                    }
                }
            } catch (IOException e) {
                Logger.e(e, "downloadPinError");
            }
        }
        Logger.e("end download pin = fail");
        app.getToaster().showCommonError();
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

}

package pl.jaldaria.ui.main.creator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.server.services.UploadAvatarIntentService_;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.pin.upload.UploadPinActivity_;
import pl.jaldaria.ui.profile.avatar.ProfileAvatarDialog_;
import pl.jaldaria.utils.Device;

/**
 * Lint's unregistered-activity warning is suppressed because the AndroidAnnotations subclass
 * CreatorActivity_ is the class that gets registered and started.
 */
@SuppressLint("Registered")
@EActivity
public class CreatorActivity extends FragmentActivity {

    private static final int TAKE_PHOTO_REQUEST = 100;
    private static final int PICK_IMAGE_REQUEST = 101;

    @App
    protected ZApplication app;
    @Extra
    protected boolean changeAvatar = false;
    /**
     * This is kept across recreation because the camera app can run while this activity is
     * destroyed. Without it, fromCameraResult would see null and show the common error.
     */
    @InstanceState
    protected String mCurrentPhotoPath;

    private DialogFragment dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both choosers are shown under the same tag. The flag only decides which one, and later
        // whether the image goes to the avatar upload or to a new pin.
        if (changeAvatar) {
            dialog = new ProfileAvatarDialog_.FragmentBuilder_().build();
        } else {
            dialog = new CreatorDialog_.FragmentBuilder_().build();
        }

        // A recreated activity keeps the chooser restored under the tag instead of showing another.
        if (savedInstanceState == null) {
            dialog.show(getSupportFragmentManager(), "CREATOR_DIALOG");
        } else {
            dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("CREATOR_DIALOG");
        }
    }

    @OnActivityResult(TAKE_PHOTO_REQUEST)
    void fromCameraResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            Logger.e("onActivityResult %s", mCurrentPhotoPath != null ? mCurrentPhotoPath : "null");
            // This runs in the background, so it does not hold up the upload below, which may
            // finish this activity straight away.
            galleryAddPic(mCurrentPhotoPath);
            startActionWithImagePath(mCurrentPhotoPath);
        }
    }

    @OnActivityResult(PICK_IMAGE_REQUEST)
    void pickFromGallery(int resultCode, Intent data) {
        // The picker can return OK with no intent or no data URI. Either case is ignored silently.
        if (resultCode == RESULT_OK && data != null) {
            if (data.getData() != null) {
                // This is a content URI string, not a file path. It is passed on unchanged.
                String imageUri = data.getData().toString();
                startActionWithImagePath(imageUri);
            }
        }
    }

    public void callPickImageIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.alert_choose_image)), PICK_IMAGE_REQUEST);
    }

    @Background
    void galleryAddPic(String photoPath) {
        if (photoPath != null) {
            Uri uri = Uri.parse(photoPath);
            Device.refreshSd(new File(uri.getPath()), app);
        }
    }

    public void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (getPackageManager() != null) {
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoUri = Uri.fromFile(photoFile);
                    // Stored as a string so it survives through the instance state.
                    mCurrentPhotoPath = photoUri.toString();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST);
                } else {
                    app.getToaster().showCommonError();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        File storageDir = app.getJaldariaDirectory();
        // A directory that cannot be created gives null rather than an exception. The caller
        // treats null as failure.
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                Logger.d("failed to create directory");
                return null;
            }
        }
        // Names only go down to the second, so two photos taken in the same second get the same
        // file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return new File(storageDir.getPath() + File.separator + imageFileName);
    }

    private void startActionWithImagePath(String imagePath) {
        if (imagePath != null) {
            if (imagePath.contains("com.google.android.gallery3d")
                    || imagePath.contains("https%3A%2F%2F")
                    || imagePath.contains("/picasa/")
                    || imagePath.contains("http%3A%2F%2F")) {
                app.getToaster().showMessage(R.string.alert_not_local_file);
            } else {
                if (changeAvatar) {
                    UploadAvatarIntentService_.intent(app).uploadAvatar(imagePath).start();
                } else {
                    UploadPinActivity_.intent(this).uri(imagePath).start();
                }
                // Dismissing the chooser would also finish this activity through its onDismiss.
                // Finish is called explicitly either way.
                if (dialog.isVisible()) {
                    dialog.dismiss();
                }
                finish();
            }
        } else {
            // A null path means the camera result came back without a stored path.
            app.getToaster().showCommonError();
        }
    }


}

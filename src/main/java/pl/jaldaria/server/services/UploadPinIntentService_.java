/*
 * Hooks UploadPinIntentService into Android: onCreate fills app from the application singleton,
 * onHandleIntent reads the file, title and board id extras for the "uploadImage" action and calls
 * uploadImage, and IntentBuilder_ builds the matching intent via intent(context).uploadImage(file,
 * title, boardId).
 */
package pl.jaldaria.server.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import pl.jaldaria.system.app.ZApplication_;

@SuppressLint("Registered")
public final class UploadPinIntentService_
    extends UploadPinIntentService
{

    /**
     * These names must match the literals read in onHandleIntent and written by the builder.
     */
    public final static String ACTION_UPLOAD_IMAGE = "uploadImage";

    public final static String FILE_TO_UPLOAD_EXTRA = "fileToUpload";

    public final static String PIN_TITLE_EXTRA = "pinTitle";

    public final static String BOARD_ID_EXTRA = "boardId";

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        app = ZApplication_.getInstance();
    }

    @Override
    public void onCreate() {
        // app is assigned before any intent reaches onHandleIntent.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        final String action = intent.getAction();
        // Other actions, or an intent with no extras, are ignored and uploadImage is never called.
        if (("uploadImage").equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                // The File travels as a Serializable extra; if the key is absent this is null and
                // is passed on unchanged.
                final File fileToUpload = ((File) extras_.getSerializable("fileToUpload"));
                final String pinTitle = extras_.getString("pinTitle");
                // Bundle.getLong returns 0 when the key is absent, so a missing board id reaches
                // the commit call as 0.
                final long boardId = extras_.getLong("boardId");
                super.uploadImage(fileToUpload, pinTitle, boardId);
            }
        }
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<UploadPinIntentService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, UploadPinIntentService_.class);
        }

        /**
         * Sets the action and all three extras in one call; using only the single-extra setters
         * leaves the action unset and onHandleIntent does nothing.
         */
        public UploadPinIntentService_.IntentBuilder_ uploadImage(File fileToUpload, String pinTitle, long boardId) {
            action("uploadImage");
            fileToUpload(fileToUpload);
            pinTitle(pinTitle);
            boardId(boardId);
            return this;
        }

        public UploadPinIntentService_.IntentBuilder_ fileToUpload(File fileToUpload) {
            super.extra("fileToUpload", fileToUpload);
            return this;
        }

        public UploadPinIntentService_.IntentBuilder_ pinTitle(String pinTitle) {
            super.extra("pinTitle", pinTitle);
            return this;
        }

        public UploadPinIntentService_.IntentBuilder_ boardId(long boardId) {
            super.extra("boardId", boardId);
            return this;
        }

    }

}

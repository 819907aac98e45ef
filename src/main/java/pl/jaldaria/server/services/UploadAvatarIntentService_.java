/*
 * Hooks UploadAvatarIntentService into Android: onCreate fills app from the application singleton,
 * onHandleIntent maps the "uploadAvatar" action and its "uri" extra onto uploadAvatar, and
 * IntentBuilder_ builds the matching intent via intent(context).uploadAvatar(uri).
 */
package pl.jaldaria.server.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import pl.jaldaria.system.app.ZApplication_;

@SuppressLint("Registered")
public final class UploadAvatarIntentService_
    extends UploadAvatarIntentService
{

    /**
     * Must match the literals checked in onHandleIntent and set by the builder.
     */
    public final static String ACTION_UPLOAD_AVATAR = "uploadAvatar";

    public final static String URI_EXTRA = "uri";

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
        // Other actions, or an intent with no extras, are ignored without any toast.
        if (("uploadAvatar").equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                final String uri = extras_.getString("uri");
                super.uploadAvatar(uri);
            }
        }
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<UploadAvatarIntentService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, UploadAvatarIntentService_.class);
        }

        /**
         * Sets the action and the uri extra together, both of which onHandleIntent needs.
         */
        public UploadAvatarIntentService_.IntentBuilder_ uploadAvatar(String uri) {
            action("uploadAvatar");
            uri(uri);
            return this;
        }

        public UploadAvatarIntentService_.IntentBuilder_ uri(String uri) {
            super.extra("uri", uri);
            return this;
        }

    }

}

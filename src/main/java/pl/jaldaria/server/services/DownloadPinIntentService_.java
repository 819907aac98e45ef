/*
 * Hooks DownloadPinIntentService into Android: onCreate fills app from the application singleton,
 * onHandleIntent maps the "downloadPin" action and its "pinDownloadUrl" extra onto downloadPin,
 * and IntentBuilder_ builds the matching intent. Callers start from
 * intent(context).downloadPin(url).
 */
package pl.jaldaria.server.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import pl.jaldaria.system.app.ZApplication_;

@SuppressLint("Registered")
public final class DownloadPinIntentService_
    extends DownloadPinIntentService
{

    /**
     * These values equal the literals compared in onHandleIntent and set by the builder, so
     * intents built by hand must use them.
     */
    public final static String ACTION_DOWNLOAD_PIN = "downloadPin";

    public final static String PIN_DOWNLOAD_URL_EXTRA = "pinDownloadUrl";

    public static DownloadPinIntentService_.IntentBuilder_ intent(Context context) {
        return new DownloadPinIntentService_.IntentBuilder_(context);
    }

    private void init_() {
        app = ZApplication_.getInstance();
    }

    @Override
    public void onCreate() {
        // app is assigned here, before any intent reaches onHandleIntent.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        final String action = intent.getAction();
        // Any other action, or an intent with no extras, is dropped without a toast. A missing URL
        // key gives null, which downloadPin treats as failure.
        if (("downloadPin").equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                final String pinDownloadUrl = extras_.getString("pinDownloadUrl");
                super.downloadPin(pinDownloadUrl);
            }
        }
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<DownloadPinIntentService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, DownloadPinIntentService_.class);
        }

        /**
         * Sets both the action and the URL extra, the two things onHandleIntent checks.
         */
        public DownloadPinIntentService_.IntentBuilder_ downloadPin(String pinDownloadUrl) {
            action("downloadPin");
            pinDownloadUrl(pinDownloadUrl);
            return this;
        }

        public DownloadPinIntentService_.IntentBuilder_ pinDownloadUrl(String pinDownloadUrl) {
            super.extra("pinDownloadUrl", pinDownloadUrl);
            return this;
        }

    }

}

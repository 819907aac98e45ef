package pl.jaldaria.system.advertising;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

/**
 * Stand-in for the ad service, which isn't rebuilt here: no ads are scheduled, so cancelling only
 * logs.
 */
@SuppressLint("Registered")
@EIntentService
public class AdsService extends IntentService {

    public AdsService() {
        super("AdsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @ServiceAction
    void cancelAds() {
        Logger.d("cancelAds");
    }
}

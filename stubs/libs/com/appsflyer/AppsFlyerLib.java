// Stand-in for AppsFlyer's AppsFlyerLib: keeps the dev key it is given; no ad attribution, no network.
package com.appsflyer;

import android.util.Log;

public final class AppsFlyerLib {

    private static String appsFlyerKey;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
        Log.i("AppsFlyerLib", "key set: " + appsFlyerKey);
    }
}

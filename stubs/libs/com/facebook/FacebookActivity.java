// Stand-in for the Facebook SDK's sign-in screen: shows nothing and finishes; the host answers it with a result whose extra "access_token" carries the token.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    public static final int REQUEST_CODE = 0xfb;
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

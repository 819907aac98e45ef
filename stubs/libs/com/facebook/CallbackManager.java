// Stand-in for the Facebook SDK's CallbackManager: turns the FacebookActivity result (extra "access_token" carries the token) into the registered callback's onSuccess or onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    private FacebookCallback<LoginResult> callback;

    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookActivity.REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
        if (callback != null) {
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else {
                callback.onCancel();
            }
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

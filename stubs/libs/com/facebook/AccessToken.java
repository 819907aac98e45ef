// Stand-in for the Facebook SDK's AccessToken: holds the token string the sign-in result carried.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

/*
 * Keeps the signed-in user's session in the AuthPref_ preferences as one app-wide instance.
 * loginUser copies the auth parameters and profile from a login response, logoutUser wipes them,
 * and the getters read them back with fixed defaults when nothing is stored.
 */
package pl.jaldaria.system.auth;

import android.text.TextUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.system.prefs.AuthPref_;

@EBean(scope = EBean.Scope.Singleton)
public class UserManager {

    @Pref
    protected AuthPref_ authPref;

    public void loginUser(LoginResponse loginResponse) {
        // All fields go into one editor and are written with a single apply, so the login flag and
        // the credentials are saved together.
        authPref.edit()
                .isLogged().put(true)
                .u_login_checksum().put(loginResponse.getAuthParams().getU_login_checksum())
                .u_login_date().put(loginResponse.getAuthParams().getU_login_date())
                .u_password().put(loginResponse.getAuthParams().getU_password())
                .userId().put(loginResponse.getProfileInfo().getId())
                .username().put(loginResponse.getAuthParams().getU_login())
                .userAvatar().put(loginResponse.getProfileInfo().getAvatar()).apply();
    }

    public void logoutUser() {
        // clear() removes every key, so afterwards isLogged is false, getId is -1 and getLogin is
        // empty.
        authPref.clear();
    }

    public boolean isLogged() {
        return authPref.isLogged().getOr(false);
    }

    public String getLoginOrNull() {
        return authPref.username().getOr(null);
    }

    public String getLogin() {
        return authPref.username().getOr("");
    }

    public long getId() {
        return authPref.userId().getOr(-1L);
    }

    public String getAvatar() {
        return authPref.userAvatar().getOr("");
    }

    public void setAvatar(String avatarUri) {
        authPref.userAvatar().put(avatarUri);
    }

    public boolean hasAvatar() {
        return !TextUtils.isEmpty(getAvatar());
    }

    public boolean equalsLogin(String someLogin) {
        // With no stored login this compares against an empty string, so only an empty argument
        // matches.
        return getLogin().equalsIgnoreCase(someLogin);
    }

    public AuthPref_ getAuthPref() {
        return authPref;
    }

}

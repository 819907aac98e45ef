package pl.jaldaria.system.prefs;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Login state written by UserManager.loginUser; the auth params are sent with each request.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface AuthPref {

    boolean isLogged();

    String u_login_checksum();

    String u_login_date();

    String u_password();

    long userId();

    String username();

    String userAvatar();
}

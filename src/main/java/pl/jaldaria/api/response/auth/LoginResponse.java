/*
 * Login reply that may carry authentication parameters and a short profile. needRegister reads a
 * distinct status value, while isSuccess is inherited unchanged.
 */
package pl.jaldaria.api.response.auth;

import com.google.gson.annotations.SerializedName;

import pl.jaldaria.api.response.SuccessResponse;

public class LoginResponse extends SuccessResponse {

    /**
     * SerializedName maps the JSON key onto a camelCase field name. The nested classes instead use
     * the JSON key names as their field names.
     */
    @SerializedName("auth_params")
    private AuthParams authParams;

    @SerializedName("short_profile_info")
    private ProfileInfo profileInfo;

    public AuthParams getAuthParams() {
        return authParams;
    }

    public ProfileInfo getProfileInfo() {
        return profileInfo;
    }

    /**
     * Case-insensitive match. An empty status gives false, checked before the comparison.
     */
    public boolean needRegister() {
        return !isStatusEmpty() && status.equalsIgnoreCase("need_register");
    }

    /**
     * Login fields as sent by the server, exposed read-only through getters.
     */
    public class AuthParams {

        @SuppressWarnings("unused")
        private String u_login;
        @SuppressWarnings("unused")
        private String u_password;
        @SuppressWarnings("unused")
        private String u_login_date;
        @SuppressWarnings("unused")
        private String u_login_checksum;

        public String getU_login_checksum() {
            return u_login_checksum;
        }

        public String getU_login_date() {
            return u_login_date;
        }

        public String getU_password() {
            return u_password;
        }

        public String getU_login() {
            return u_login;
        }
    }

    /**
     * Minimal profile of the account: its numeric id and avatar.
     */
    public class ProfileInfo {

        @SuppressWarnings("unused")
        private long id;
        @SuppressWarnings("unused")
        private String avatar;

        public long getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}

/*
 * Login screen with three ways in: user name and password, Facebook, and NK through
 * NKLoginActivity. Password and Facebook logins make their server calls on a background thread via
 * AndroidAnnotations. They then pass the LoginResponse to loginUser, which stores the user,
 * registers for GCM and closes with RESULT_OK, or shows a toast with the reason on failure. The
 * shared ProgressDialog is shown and hidden only through the @UiThread helpers. NK and Facebook
 * sign-ins come back through onActivityResult, which finishes on an OK NK result and otherwise
 * forwards the data to the Facebook CallbackManager.
 */
package pl.jaldaria.ui.auth.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.system.gcm.GCMBean;
import pl.jaldaria.ui.auth.register.RegisterActivity_;
import pl.jaldaria.ui.browser.BrowserActivity_;

import retrofit.RetrofitError;

@EActivity(R.layout.activity_login)
@SuppressLint("Registered")
public class LoginActivity extends BackAnalyticsAdsActivity {

    /**
     * Request code for the NK login screen; an OK result under this code also closes this screen.
     */
    public static final int LOGIN_REQUEST = 123;
    private static final int REGISTER_REQUEST = 970;

    @App
    protected ZApplication app;

    @ViewById(R.id.login_activity_login_et)
    protected EditText login_et;
    @ViewById(R.id.login_activity_password_et)
    protected EditText password_et;

    @Bean
    protected GCMBean gcmBean;

    @StringRes(R.string.login_lbl)
    protected String loginText;

    /**
     * Created in start() and not cancelable, so the user cannot dismiss it while a request is
     * running.
     */
    private ProgressDialog pDialog;

    private CallbackManager callbackManager;

    /**
     * Runs after view injection and builds the progress dialog and callbackManager, which
     * facebook_login and onActivityResult rely on.
     */
    @AfterViews
    protected void start() {
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance()
                .registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String accessToken = loginResult.getAccessToken()
                                .getToken();
                        // An empty token is treated as a failed login and is never sent to the
                        // server.
                        if (TextUtils.isEmpty(accessToken)) {
                            app.getToaster().showCommonError();
                        } else {
                            loginViaFacebookRequest(accessToken);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged, so the user gets no toast and stays on
                        // this screen.
                        Logger.e("onCancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Logger.e(e, "facebook callback error");
                    }
                });
    }

    @Click
    void nk_login() {
        if (app.isOnlineWithToast()) {
            NKLoginActivity_.intent(this).startForResult(LOGIN_REQUEST);
        }
    }

    @Click
    void facebook_login() {
        if (app.isOnlineWithToast()) {
            // Clears any current Facebook login so each press starts a new sign-in, whose result
            // returns through onActivityResult.
            LoginManager.getInstance()
                    .logOut();
            // No extra read permissions are requested.
            final List<String> permissions = new ArrayList<>();

            LoginManager.getInstance()
                    .logInWithReadPermissions(this, permissions);
        }
    }

    /**
     * Runs off the main thread. The dialog is shown first, then hidden on a network error or left
     * for loginUser to close.
     */
    @Background
    protected void loginViaFacebookRequest(String accessToken) {
        showProgressDialog(loginText);
        try {
            LoginResponse res = app.getServer()
                    .loginViaFacebook(accessToken);
            loginUser(res);
        }
        catch (RetrofitError e) {
            Logger.e(e, "login via facebook error");
            app.getToaster()
                    .showCommonError();
            hideProgressDialog();
        }
    }

    /**
     * On success the progress dialog stays up until finishWithOkResult hides it. On failure,
     * status "0" maps to the wrong-data message, "ban" to the banned message, and any other status
     * shows the server's own error text.
     */
    private void loginUser(LoginResponse res) {
        if (res.isSuccess()) {
            app.getUser()
                    .loginUser(res);
            gcmBean.registerGCM();
            finishWithOkResult();
        } else {
            if (res.getStatus()
                    .equals("0")) {
                app.getToaster()
                        .showMessage(R.string.alert_wrong_data);
            } else if (res.getStatus()
                    .equals("ban")) {
                app.getToaster()
                        .showMessage(R.string.alert_banned_user);
            } else {
                app.getToaster()
                        .showMessage(res.getError());
            }
            hideProgressDialog();
        }
    }

    @Click
    void usual_login() {
        if (app.isOnlineWithToast()) {
            loginRequest();
        }
    }

    /**
     * Checks run before any request. For example, login "user" with password "ab" fails the
     * three-character minimum and only shows a toast, and an empty field shows the empty-fields
     * message.
     */
    @Background
    protected void loginRequest() {
        String login = login_et.getText()
                .toString();
        String password = password_et.getText()
                .toString();

        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            if (password.length() >= 3) {

                showProgressDialog(loginText);
                try {
                    LoginResponse res = app.getServer()
                            .login(login, password);
                    loginUser(res);
                    return;
                }
                catch (RetrofitError e) {
                    // On a network error the dialog is hidden before the toast, and the user stays
                    // on the screen to try again.
                    hideProgressDialog();
                    app.getToaster()
                            .showCommonError();
                    Logger.e(e, "login error");
                }
            } else {
                app.getToaster()
                        .showMessage(R.string.dialog_not_enough_text);
            }
        } else {
            app.getToaster()
                    .showMessage(R.string.dialog_empty_fields);
        }
    }

    @Click
    void forgot_password_btn() {
        // Opens the password-reset page in the in-app browser; no result is expected back.
        BrowserActivity_.intent(this)
                .mUrl("http://pinboard.example/zapomnialam-hasla.html?hideAndroidBar=1")
                .start();
    }

    @Click
    void login_register() {
        RegisterActivity_.intent(this)
                .startForResult(REGISTER_REQUEST);
    }

    @UiThread
    protected void showProgressDialog(String message) {
        // Dismissing first means a repeated call simply shows the dialog again with the new
        // message.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog.setMessage(message);
        pDialog.show();
    }

    @UiThread
    protected void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Ends the login flow, so whatever started this screen for a result sees RESULT_OK.
     */
    @UiThread
    protected void finishWithOkResult() {
        hideProgressDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected String getScreenName() {
        return "Logowanie";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NKLoginActivity returns RESULT_OK here only after it has already logged the user in, so
        // this screen just closes.
        if (resultCode == RESULT_OK && requestCode == LOGIN_REQUEST) {
            finishWithOkResult();
        } else {
            // Other results, including the Facebook sign-in's, go to the callback manager, which
            // drives the callback registered in start(); a null data intent is skipped.
            if (data != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

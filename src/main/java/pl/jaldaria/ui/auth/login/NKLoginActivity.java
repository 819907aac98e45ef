/*
 * Runs the NK OAuth login in a WebView. It loads the authorization page, checks each finished page
 * for the redirect to the callback host, and on a background thread exchanges the returned code
 * first for NK data and then for a LoginResponse from the app's server. The outcome is handled on
 * the UI thread and returned with setResult. In login mode a successful response logs the user in
 * and returns RESULT_OK. In registering mode it returns USER_ALREADY_REGISTERED for an existing
 * account, or RESULT_OK with the NK data when registration is needed. Cookies are cleared and
 * form-data saving is turned off before the page loads.
 */
package pl.jaldaria.ui.auth.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.auth.AuthorizeToNkResponse;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.AnalyticsFragmentActivity;
import pl.jaldaria.system.gcm.GCMBean;

import retrofit.RetrofitError;

@EActivity(R.layout.nk_web_view)
@SuppressLint("Registered")
public class NKLoginActivity extends AnalyticsFragmentActivity {
    @App
    protected ZApplication app;

    private static final String KEY = "YOUR_NK_CLIENT_ID";
    private static final String SCOPE = "BASIC_PROFILE_ROLE,EMAIL_PROFILE_ROLE,CREATE_SHOUTS_ROLE";
    private static final String CALLBACK_URL = "http://pinboard.example/?nkconnect_state=callback";
    /**
     * Authorization-code request built from the client id, callback and scopes; the redirect back
     * to CALLBACK_URL carries the code in the code query parameter.
     */
    private static final String AUTH_CODE_URL = "https://nk" +
            ".pl/oauth2/login?client_id="+KEY+"&response_type=code&redirect_uri=" + CALLBACK_URL +
            "&scope=" + SCOPE;

    /**
     * Both hosts are parsed once, so finished page URLs can be compared by host alone.
     */
    private static final String CALLBACK_HOST = Uri.parse(CALLBACK_URL).getHost();
    private static final String AUTH_HOST = Uri.parse(AUTH_CODE_URL).getHost();

    /**
     * Extra key for the NK data returned to the caller; getNkDataFromIntent reads it back and
     * yields null for a null intent.
     */
    private static final String NK_DATA = "nk_data";
    /**
     * Custom result code used in registering mode when the NK account already has a user, who is
     * logged in here.
     */
    public static final int USER_ALREADY_REGISTERED = 123156;


    public static String getNkDataFromIntent(Intent data) {
        return data != null ? data.getStringExtra(NK_DATA) : null;
    }

    @ViewById(R.id.webview)
    protected WebView webView;
    /**
     * Set by the caller; it switches handleLoginResponse between login and registration outcomes
     * and is part of the analytics screen name.
     */
    @Extra
    protected boolean registering = false;

    @ViewById(R.id.web_view_pb)
    protected View progressBar;
    @Bean
    protected GCMBean gcmBean;

    @AfterViews
    protected void start() {
        webView.requestFocus(View.FOCUS_DOWN);
        // On each down or up touch the WebView takes focus if it lacks it. Returning false lets
        // the WebView still handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.getSettings()
                .setSaveFormData(false);
        // Clearing cookies keeps an earlier web session from being reused on the NK pages.
        CookieManager.getInstance().removeAllCookie();
        retrieveAuthCode();
    }

    @Override
    protected String getScreenName() {
        return "Nk " + (registering ? "Register" : "Login");
    }

    private void retrieveAuthCode() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.e("page finish");
                Uri parsedUri = Uri.parse(url);
                String host = parsedUri.getHost();
                if (host != null && host.equalsIgnoreCase(CALLBACK_HOST)) {
                    Logger.e("host contains pinboard");
                    String codeParam = null;
                    // getQueryParameter throws UnsupportedOperationException for a
                    // non-hierarchical URI; that is logged and treated like a missing code.
                    try {
                        codeParam = parsedUri.getQueryParameter("code");
                    }
                    catch (UnsupportedOperationException e) {
                        Crashlytics.logException(e);
                        Logger.e(e, "wrong operation error");
                    }
                    if (!TextUtils.isEmpty(codeParam)) {
                        Logger.e("codeParam received");
                        loginViaNk(codeParam);
                    }
                    else {
                        Logger.e("codeParam empty");
                        app.getToaster()
                                .showCommonError();
                        finish();
                    }
                }
                else {
                    if (!isHostOrSubdomain(host, AUTH_HOST)) {
                        Logger.e("not nk page");
                        app.getToaster()
                                .showCommonError();
                        finish();
                    }
                }
                // Hides the progress bar once any page has finished loading.
                showProgress(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start hides the WebView behind the progress bar until onPageFinished
                // runs.
                showProgress(true);
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(AUTH_CODE_URL);
    }

    /**
     * Case-insensitive match on the host itself or a dot-separated subdomain. With base
     * "example.org", both "example.org" and "m.example.org" match, "badexample.org" does not, and
     * a null host never matches.
     */
    private static boolean isHostOrSubdomain(String host, String base) {
        if (host == null || base == null) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.US);
        String b = base.toLowerCase(java.util.Locale.US);
        return h.equals(b) || h.endsWith("." + b);
    }

    /**
     * Makes two server calls in sequence: authorizeToNk turns the code into NK data, then
     * loginViaNk sends that data. If the first call is unsuccessful or either call throws,
     * loginResponse stays null, and handleLoginResponse reports that as a common error.
     */
    @Background
    protected void loginViaNk(String code) {
        showProgress(true);
        LoginResponse loginResponse = null;
        String nkData = null;
        try {
            AuthorizeToNkResponse nkResponse = app.getServer()
                    .authorizeToNk(code);
            if (nkResponse.isSuccess()) {
                nkData = nkResponse.nk_data_to_pass;
                loginResponse = app.getServer()
                        .loginViaNk(nkData);
            }
        }
        catch (RetrofitError e) {
            Crashlytics.logException(e);
            Logger.e(e, "login via nk error");
        }

        handleLoginResponse(loginResponse, nkData);
    }

    @UiThread
    protected void handleLoginResponse(LoginResponse response, String nkData) {
        // Defaults to RESULT_CANCELED, which is returned for a null response or for one that is
        // neither successful nor needs registration.
        int result = RESULT_CANCELED;
        Intent intent = new Intent();
        if (response != null) {
            if (registering) {
                if (response.isSuccess()) {
                    app.getUser()
                            .loginUser(response);
                    gcmBean.registerGCM();
                    result = USER_ALREADY_REGISTERED;
                }
                // Checked after isSuccess, so a response reporting both returns RESULT_OK with the
                // NK data instead of USER_ALREADY_REGISTERED.
                if (response.needRegister()) {
                    intent = setNkDataToIntent(intent, nkData);
                    result = RESULT_OK;
                }
            } else {
                if (response.isSuccess()) {
                    app.getUser()
                            .loginUser(response);
                    gcmBean.registerGCM();
                    result = RESULT_OK;
                }
                // In login mode, an NK account without a user gets only a toast and
                // RESULT_CANCELED, and no NK data is returned.
                if (response.needRegister()) {
                    app.getToaster()
                            .showMessage(R.string.alert_not_connected_nk);
                }
            }
        } else {
            app.getToaster()
                    .showCommonError();
        }
        // The activity finishes here whatever the outcome.
        setResult(result, intent);
        finish();
    }

    private Intent setNkDataToIntent(Intent intent, String nkData) {
        intent.putExtra(NK_DATA, nkData);
        return intent;
    }

    @UiThread
    protected void showProgress(boolean show) {
        // The progress bar and the WebView are toggled opposite each other, so only one of them is
        // visible at a time.
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        webView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }
}

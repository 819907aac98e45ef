/*
 * Shows the page at the mUrl extra in a WebView placed inside the CMLayout, with zoom, wide
 * viewport and JavaScript enabled, and a progress bar shown until the first page finishes. Links
 * followed inside the page load in the same WebView and overwrite mUrl, so the options-menu item
 * hands the page currently shown to a browser the user picks. On destroy the WebView is hidden,
 * dropped from the field and destroyed only after a delay.
 */
package pl.jaldaria.ui.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.system.widget.CMLayout;

@SuppressLint("Registered")
@EActivity(R.layout.activity_browser)
@OptionsMenu(R.menu.browser_activity_menu)
public class BrowserActivity extends BackAnalyticsAdsActivity {

	@App
	ZApplication app;

	@Extra
	String mUrl;

	@ViewById(R.id.content_view)
	WebView mWebView;

	@ViewById(R.id.content_manager_ll)
	CMLayout contentManager;

    /**
     * Menu handler; it opens mUrl outside the app, and mUrl follows in-page navigation.
     */
    @OptionsItem(R.id.item_open_browwser)
    void openBrowser(){
        openSystemBrowser();
    }

	@AfterViews
	void afterViews() {
		// TextUtils.isEmpty covers both null and "", so an empty extra leaves the WebView
		// unconfigured and loads nothing.
		if (!TextUtils.isEmpty(mUrl)) {
			contentManager.setContent(mWebView);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			// setDisplayZoomControls only exists from API level 11, hence the version guard.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webSettings.setDisplayZoomControls(true);
			}
			// Together these lay the page out at its own viewport width and then zoom out so the
			// whole width fits on screen.
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setJavaScriptEnabled(true);
			loadFromUrl();
		}
	}

	@Override
	protected void onDestroy() {
		setVisible(false);
		if (mWebView != null) {
			// keep a reference, the field is cleared before the delayed destroy runs
			final WebView webView = mWebView;
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setVisibility(View.GONE);
			// The delay is the system zoom-controls timeout plus 1000 ms; destroy errors are
			// logged rather than thrown out of onDestroy.
			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (webView != null) {
							webView.destroy();
						}
					} catch (Exception e) {
						Logger.e(e, "web view destroy error");
					}
				}
			}, ViewConfiguration.getZoomControlsTimeout()+1000);
			mWebView = null;
		}
		super.onDestroy();
	}

	private void loadFromUrl() {
		if (mUrl != null) {
			contentManager.showProgressBar();
			mWebView.loadUrl(mUrl);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (contentManager.isPbVisible()) {
						contentManager.hideProgressBar();
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true after loading the URL here keeps every link inside this
					// WebView, and the stored mUrl follows it for openSystemBrowser.
					if (!mUrl.equals(url)) {
						mUrl = url;
					}
					view.loadUrl(url);
					return true;
				}
			});
		} else {
			app.getToaster().showCommonError();
			finish();
		}
	}

	private void openSystemBrowser() {
		Uri uri = Uri.parse(mUrl);
		startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW).setData(uri), "Chose browser"));
	}

	@Override
	protected String getScreenName() {
		return "Przeglądarka";
	}
}

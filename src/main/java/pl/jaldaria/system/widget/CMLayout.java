/*
 * Toggles visibility among three children so that one state shows at a time: the content, a
 * progress bar, or an error text with an optional retry button. The children come from the
 * layout's own XML where their ids are present; otherwise onFinishInflate creates them. Every
 * public show or hide method funnels into setState, which moves to the main thread before touching
 * any view.
 */
package pl.jaldaria.system.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.jaldaria.app.acts.R;

/**
 * Content manager: shows one of its content view (XML child content_view), a progress bar, or an
 * error text with an optional retry button. The progress bar shows first. Any thread may call.
 */
public class CMLayout extends LinearLayout {

    protected View content;
    protected View progressBar;
    protected TextView errorTv;
    private Button retryBtn;
    /**
     * Bound to the main looper so that setState can re-run itself on the UI thread whoever calls
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CMLayout(Context context) {
        super(context);
        // Vertical and centered, so the progress bar, error text and retry button stack in the
        // middle.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public CMLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A view passed to setContent earlier is kept; only when there is none is the content_view
        // child looked up.
        if (content == null) content = findViewById(R.id.content_view);
        if (progressBar == null) progressBar = findViewById(R.id.pb);
        // With no pb child in the XML, a ProgressBar is appended, so progressBar is non-null once
        // this method ends.
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
            addView(progressBar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        if (errorTv == null) errorTv = (TextView) findViewById(R.id.error_tv);
        if (errorTv == null) {
            errorTv = new TextView(getContext());
            errorTv.setGravity(Gravity.CENTER);
            addView(errorTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // The retry button is created only here, and setState reads progressBar, errorTv and
        // retryBtn without null checks. No state may be set before this method has run.
        retryBtn = new Button(getContext());
        retryBtn.setText(R.string.retry_btn);
        addView(retryBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setState(false, true, null, null);
    }

    public void setContent(View view) {
        content = view;
    }

    /**
     * Reads the visibility directly, so from a background thread it may not yet reflect a state
     * still queued on the main thread.
     */
    public boolean isPbVisible() {
        return progressBar != null && progressBar.getVisibility() == VISIBLE;
    }

    public void showProgressBar() {
        setState(false, true, null, null);
    }

    /**
     * Showing the content also hides any error text and retry button.
     */
    public void hideProgressBar() {
        setState(true, false, null, null);
    }

    /**
     * A null text shows the common error.
     */
    public void showErrorWithButton(String text, OnClickListener retry) {
        // For example, showErrorWithButton(null, l) shows the alert_try_again string with the
        // button wired to l, and hides the content and progress bar.
        setState(false, false, text != null ? text : getContext().getString(R.string.alert_try_again), retry);
    }

    public void showCommonErrorWithButton(OnClickListener retry) {
        showErrorWithButton(null, retry);
    }

    public void showConnectionErrorWithButton(OnClickListener retry) {
        showErrorWithButton(getContext().getString(R.string.alert_connection_problems), retry);
    }

    public void showErrorText(String text) {
        setState(false, false, text != null ? text : getContext().getString(R.string.alert_try_again), null);
    }

    public void showCommonError() {
        showErrorText(null);
    }

    public void showCommonEmptyError() {
        showErrorText(getContext().getString(R.string.error_no_results));
    }

    private void setState(final boolean contentShown, final boolean pbShown, final String error, final OnClickListener retry) {
        // Off the main thread, the call is reposted with the same arguments and returns. Calls
        // then apply on the UI thread in the order they were posted, and the last one wins.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setState(contentShown, pbShown, error, retry);
                }
            });
            return;
        }
        if (content != null) content.setVisibility(contentShown ? VISIBLE : GONE);
        progressBar.setVisibility(pbShown ? VISIBLE : GONE);
        errorTv.setVisibility(error != null ? VISIBLE : GONE);
        // A null error clears the old text as well as hiding the view. Likewise, a null retry also
        // clears the previous listener.
        errorTv.setText(error);
        retryBtn.setVisibility(retry != null ? VISIBLE : GONE);
        retryBtn.setOnClickListener(retry);
    }
}

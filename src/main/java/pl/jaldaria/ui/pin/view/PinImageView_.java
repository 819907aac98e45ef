/*
 * Subclass of PinImageView that supplies its application reference and runs checkShowingPixel on a
 * background executor instead of the caller's thread. Both constructors call init_, which sets app
 * while this instance's notifier is temporarily installed. The build factories construct an
 * instance and call onFinishInflate, whose notification runs once per instance.
 */
package pl.jaldaria.ui.pin.view;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.system.app.ZApplication_;

public final class PinImageView_ extends PinImageView implements HasViews {
    /**
     * Keeps the view-changed notification to one run, even if onFinishInflate is reached from both
     * build and layout inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PinImageView_(Context context) {
        super(context);
        init_();
    }

    public PinImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PinImageView build(Context context, AttributeSet attrs) {
        PinImageView_ instance = new PinImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    }

    public static PinImageView build(Context context) {
        PinImageView_ instance = new PinImageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void checkShowingPixel() {
        // The superclass body runs on the executor, so onSuccess returns without waiting for the
        // pixel fetch.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PinImageView_.super.checkShowingPixel();
                } catch (Throwable e) {
                    // Throwables are passed to the default uncaught handler so that failures on
                    // the executor thread still reach it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),e);
                }
            }
        });

    }
}

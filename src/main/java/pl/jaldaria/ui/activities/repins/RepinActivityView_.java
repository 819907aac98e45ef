/*
 * Subclass that carries out RepinActivityView's annotations. The constructor's init_ resolves the
 * color resources and the application instance. onFinishInflate inflates the row layout into this
 * view once, then has onViewChanged look up the children into the @ViewById fields. build is the
 * entry point for rows created in code, because it triggers that inflation immediately.
 */
package pl.jaldaria.ui.activities.repins;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication_;

public final class RepinActivityView_ extends RepinActivityView
        implements HasViews, OnViewChangedListener {

    /**
     * onFinishInflate can be called by build and also by the framework when the view comes from
     * XML; the flag makes sure the layout is added only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RepinActivityView_(Context context) {
        super(context);
        init_();
    }

    public RepinActivityView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RepinActivityView build(Context context) {
        RepinActivityView_ instance = new RepinActivityView_(context);
        // A view constructed in code never receives onFinishInflate from the framework, so build
        // calls it directly.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_likes_activity, this);
            // Fires onViewChanged, which must run after inflation so that findViewById can find
            // the children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one while registering this view as its listener,
        // then restores the previous notifier so another view being set up keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        transparentColor = resources_.getColor(android.R.color.transparent);
        unreadColor = resources_.getColor(R.color.activities_unread_bg);
        app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RepinActivityView build(Context context, AttributeSet attrs) {
        RepinActivityView_ instance = new RepinActivityView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // hasViews is this view; an id missing from the layout leaves its field null.
        ava_iv = (ImageView) hasViews.findViewById(R.id.ava_iv);
        date_tv = (TextView) hasViews.findViewById(R.id.date_tv);
        text_tv = (TextView) hasViews.findViewById(R.id.text_tv);
        pin_text_tv = (TextView) hasViews.findViewById(R.id.pin_text_tv);
        activity_delete_btn = hasViews.findViewById(R.id.activity_delete_btn);
        activity_read_btn = hasViews.findViewById(R.id.activity_read_btn);
        activity_see_btn = hasViews.findViewById(R.id.activity_see_btn);
        pin_iv = (ImageView) hasViews.findViewById(R.id.pin_iv);
    }

}

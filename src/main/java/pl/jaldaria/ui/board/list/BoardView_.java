/*
 * Concrete BoardView that does the wiring its annotations ask for. Construction injects the
 * application and an empty pinIvs list. The first onFinishInflate inflates the board layout into
 * the view and looks up the title and pin views. The build factories call onFinishInflate
 * themselves so an instance is ready to bind at once; an instance inflated from XML gets that call
 * from the framework. Control passes from onFinishInflate through the per-instance notifier to
 * onViewChanged, which is where the view fields get their values.
 */
package pl.jaldaria.ui.board.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication_;

public final class BoardView_ extends BoardView implements HasViews, OnViewChangedListener {
    /**
     * onFinishInflate can be reached more than once, and this flag makes the inflation and lookup
     * happen only on the first call.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BoardView_(Context context) {
        super(context);
        init_();
    }

    public BoardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate from an inflater, so build calls it to inflate
     * the layout and bind the fields.
     */
    public static BoardView build(Context context) {
        BoardView_ instance = new BoardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // With this view as root, the layout's children are added under this LinearLayout, and
            // the notify that follows fires onViewChanged to look them up.
            inflate(getContext(), R.layout.view_board, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's own while the listener
        // registers, then the previous one is restored for whatever code set it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Starts empty, and onViewChanged fills it.
        pinIvs = new ArrayList<ImageView>();
        app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BoardView build(Context context, AttributeSet attrs) {
        BoardView_ instance = new BoardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Cleared first so that a repeated notification does not append the views twice.
        pinIvs.clear();
        titleTv = ((TextView) hasViews.findViewById(R.id.board_title_tv));
        ImageView pin1Iv = ((ImageView) hasViews.findViewById(R.id.board_pin1_iv));
        // Each pin view is added only if the layout has it, so a layout with fewer pin ids yields
        // a shorter list and bind loops over fewer views.
        if (pin1Iv != null) {
            pinIvs.add(pin1Iv);
        }
        ImageView pin2Iv = ((ImageView) hasViews.findViewById(R.id.board_pin2_iv));
        if (pin2Iv != null) {
            pinIvs.add(pin2Iv);
        }
        ImageView pin3Iv = ((ImageView) hasViews.findViewById(R.id.board_pin3_iv));
        if (pin3Iv != null) {
            pinIvs.add(pin3Iv);
        }
        ImageView pin4Iv = ((ImageView) hasViews.findViewById(R.id.board_pin4_iv));
        if (pin4Iv != null) {
            pinIvs.add(pin4Iv);
        }
        ImageView pin5Iv = ((ImageView) hasViews.findViewById(R.id.board_pin5_iv));
        if (pin5Iv != null) {
            pinIvs.add(pin5Iv);
        }
        ImageView pin6Iv = ((ImageView) hasViews.findViewById(R.id.board_pin6_iv));
        if (pin6Iv != null) {
            pinIvs.add(pin6Iv);
        }
        ImageView pin7Iv = ((ImageView) hasViews.findViewById(R.id.board_pin7_iv));
        if (pin7Iv != null) {
            pinIvs.add(pin7Iv);
        }
        ImageView pin8Iv = ((ImageView) hasViews.findViewById(R.id.board_pin8_iv));
        if (pin8Iv != null) {
            pinIvs.add(pin8Iv);
        }
        ImageView pin9Iv = ((ImageView) hasViews.findViewById(R.id.board_pin9_iv));
        if (pin9Iv != null) {
            pinIvs.add(pin9Iv);
        }
    }
}

/*
 * Concrete BoardWithCoverView that supplies what its annotations ask for. Construction injects the
 * application and an empty pin list. The first onFinishInflate inflates the cover layout into the
 * view and fires onViewChanged, which looks up the title, cover and pin views. The build factories
 * call onFinishInflate themselves because a view made in code is not inflated by the framework.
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

public final class BoardWithCoverView_ extends BoardWithCoverView implements HasViews,
        OnViewChangedListener {
    /**
     * Keeps inflation and lookup to a single run even when onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BoardWithCoverView_(Context context) {
        super(context);
        init_();
    }

    public BoardWithCoverView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static BoardWithCoverView build(Context context) {
        BoardWithCoverView_ instance = new BoardWithCoverView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the cover layout under this view, then notifies so that onViewChanged sets
            // the fields.
            inflate(getContext(), R.layout.view_board_with_cover, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Order matters: the listener registers while this view's own notifier is current, and the
     * previous notifier is restored last.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        pinIvs = new ArrayList<ImageView>();
        app = ZApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BoardWithCoverView build(Context context, AttributeSet attrs) {
        BoardWithCoverView_ instance = new BoardWithCoverView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Emptied first so that a second notification leaves exactly one entry per pin view found.
        pinIvs.clear();
        titleTv = ((TextView) hasViews.findViewById(R.id.board_title_tv));
        // The title and cover are single views, while the pins are collected in id order into
        // pinIvs, which bind indexes against pinsThumbs.
        coverIv = ((ImageView) hasViews.findViewById(R.id.board_cover_iv));
        ImageView pin1Iv = ((ImageView) hasViews.findViewById(R.id.board_pin1_iv));
        // A pin id missing from the layout is skipped, so pinIvs can hold fewer than five views.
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
    }
}

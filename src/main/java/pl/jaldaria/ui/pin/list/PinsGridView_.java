/*
 * A PinsGridView subclass that inflates the loading-grid layout into itself, binds the grid,
 * progress bar and error text, routes item clicks to pinClicked and pinLongClicked, and then calls
 * start(). The constructors fill app and pinsAdapter in init_. The first onFinishInflate inflates
 * the layout and fires onViewChanged through the notifier. build() runs both steps for views
 * created in code. Each display override posts the parent's version to a main-looper Handler, so
 * callers on any thread can use it, and the three request overrides run the parent's version on
 * BackgroundExecutor; in both cases the work runs after the override has returned.
 */
package pl.jaldaria.ui.pin.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication_;
import pl.jaldaria.system.widget.ILoadNextPage;

public final class PinsGridView_
    extends PinsGridView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated and the listeners attached only
     * once, even if onFinishInflate is reached both from build() and from the framework.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Holds the listener registered in init_; notifyViewChanged in onFinishInflate is what calls
     * onViewChanged with this view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posted
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public PinsGridView_(Context context) {
        super(context);
        init_();
    }

    public PinsGridView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created in code never gets onFinishInflate from the framework, so it is called here;
     * otherwise grid, progressBar and errorTv would stay unset and start() would never run.
     */
    public static PinsGridView build(Context context) {
        PinsGridView_ instance = (new PinsGridView_(context));
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's views as children of this view, which
            // is why onViewChanged can find them by id on this view.
            inflate(getContext(), R.layout.view_loading_grid_impl, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs only after onViewChanged has bound the fields and
        // called start().
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the current static notifier, so the registration on the next line
        // lands in this instance's notifier. The old notifier is put back at the end so whatever
        // was set up before keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // app and pinsAdapter are assigned during construction, before any inflation, so they are
        // already set when start() runs from onViewChanged.
        app = ZApplication_.getInstance();
        pinsAdapter = PinsAdapter_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PinsGridView build(Context context, AttributeSet attrs) {
        PinsGridView_ instance = (new PinsGridView_(context, attrs));
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the layout lacks that id. The click listeners are attached
        // only when the grid is found, but start() is called either way.
        grid = ((StaggeredGridView) hasViews.findViewById(R.id.content_view));
        progressBar = hasViews.findViewById(R.id.pb);
        errorTv = ((TextView) hasViews.findViewById(R.id.error_tv));
        {
            if (grid!= null) {
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PinsGridView_.this.pinClicked(position);
                    }

                }
                );
                grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        PinsGridView_.this.pinLongClicked(position);
                        // Returning true consumes the long press, so the same touch does not also
                        // trigger onItemClick and pinClicked.
                        return true;
                    }

                }
                );
            }
        }
        start();
    }

    @Override
    public void initWithAdapter(final boolean addFooter, final View headerView, final ListAdapter adapter, final ILoadNextPage loadingGridListener) {
        // The call is queued even when made on the main thread, so the parent's setup is not done
        // yet when this method returns. Setup calls and later display calls from one thread run in
        // the order they were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.initWithAdapter(addFooter, headerView, adapter, loadingGridListener);
            }

        }
        );
    }

    @Override
    public void finishFirstPage() {
        // This no-argument finishFirstPage and the overload that takes a list are queued
        // separately. The parent runs them in whatever order they were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.finishFirstPage();
            }

        }
        );
    }

    @Override
    public void showCommonErrorWithButton(final View.OnClickListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.showCommonErrorWithButton(listener);
            }

        }
        );
    }

    @Override
    public void showConnectionErrorWithButton(final View.OnClickListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.showConnectionErrorWithButton(listener);
            }

        }
        );
    }

    @Override
    public void showErrorText(final String warningText) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.showErrorText(warningText);
            }

        }
        );
    }

    @Override
    public void showCommonError() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.showCommonError();
            }

        }
        );
    }

    @Override
    public void finishListLoading() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.finishListLoading();
            }

        }
        );
    }

    @Override
    public void showProgressBar() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.showProgressBar();
            }

        }
        );
    }

    @Override
    public void init(final boolean addFooter, final View headerView, final ILoadNextPage loadingGridListener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.init(addFooter, headerView, loadingGridListener);
            }

        }
        );
    }

    @Override
    public void showCommonEmptyError() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.showCommonEmptyError();
            }

        }
        );
    }

    @Override
    public void hideProgressBar() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.hideProgressBar();
            }

        }
        );
    }

    @Override
    public void showErrorWithButton(final String errorText, final View.OnClickListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.showErrorWithButton(errorText, listener);
            }

        }
        );
    }

    @Override
    public void renamePinFromList(final long pinId, final String title) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.renamePinFromList(pinId, title);
            }

        }
        );
    }

    @Override
    public void addPins(final List<PinListModel> pinListModels) {
        // The list reference itself is captured. Changes made to it before the posted call runs
        // are seen by the parent's addPins.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.addPins(pinListModels);
            }

        }
        );
    }

    @Override
    public void updateMenuAndSendCallback(final long pinId, final boolean isPinLiked) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.updateMenuAndSendCallback(pinId, isPinLiked);
            }

        }
        );
    }

    @Override
    public void deletePinFromList(final long pinId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.deletePinFromList(pinId);
            }

        }
        );
    }

    @Override
    public void finishFirstPage(final List<PinListModel> pinListModels) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.finishFirstPage(pinListModels);
            }

        }
        );
    }

    @Override
    public void init(final boolean addFooter, final View headerView, final PinsGridView.PinActionListener pinActionListener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.init(addFooter, headerView, pinActionListener);
            }

        }
        );
    }

    /**
     * pin and position are read by the parent only when the runnable runs. If rows were added or
     * deleted by calls posted earlier, the position refers to the list as it stands then.
     */
    @Override
    public void updateLikedPinFromList(final PinListModel pin, final int position) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.updateLikedPinFromList(pin, position);
            }

        }
        );
    }

    @Override
    public void showMenuForPinData(final long pinId, final boolean isPinLiked, final String pinFullLink, final String pinTitle, final String pinFullImageLink) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.showMenuForPinData(pinId, isPinLiked, pinFullLink, pinTitle, pinFullImageLink);
            }

        }
        );
    }

    @Override
    public void likePinFromList(final long pinId, final boolean liked) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PinsGridView_.super.likePinFromList(pinId, liked);
            }

        }
        );
    }

    @Override
    public void likePinRequest(final long pinId) {
        // The parent's request runs off the main thread and this method returns at once. Any
        // result the parent shows on screen goes through the overrides above, which post back to
        // the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PinsGridView_.super.likePinRequest(pinId);
                } catch (Throwable e) {
                    // A Throwable is forwarded to the default uncaught exception handler so the
                    // failure is not swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void deletePinRequest(final String pinDetailsLink, final long id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PinsGridView_.super.deletePinRequest(pinDetailsLink, id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void likePinFromListRequest(final PinListModel pin, final int position) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PinsGridView_.super.likePinFromListRequest(pin, position);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}

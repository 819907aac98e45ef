/*
 * First registration screen: a paged grid of pins from which the user must choose exactly five
 * before a Next menu item appears. Pages are requested one at a time on a serial background thread
 * and turned into RegPins. They are then handed back on the UI thread to the adapter, while the
 * saved page counter names the last page requested. When Next is pressed the selected ids go to
 * the host activity, which must implement PinsChosenListener or attaching throws.
 */
package pl.jaldaria.ui.auth.register.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.pin.list.PinListResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.fragment.AnalyticsFragment;
import pl.jaldaria.system.widget.ILoadNextPage;
import pl.jaldaria.system.widget.LoadingGridView;

import retrofit.RetrofitError;

@EFragment(R.layout.view_loading_grid)
public class RegisterStep1Fragment extends AnalyticsFragment
        implements View.OnClickListener, ILoadNextPage {

    /**
     * Callback the host activity implements to receive the chosen pin ids when Next is pressed.
     */
    public interface PinsChosenListener {
        void choosingPinsFinished(ArrayList<Long> pinIds);
    }

    @Bean
    RegAdapter adapter;
    @App
    ZApplication app;
    @ViewById(R.id.loading_grid_view)
    LoadingGridView loadingGridView;
    /**
     * Number of the last page requested, where 0 means none yet; it is kept across state restores.
     */
    @InstanceState
    int page = 0;

    private PinsChosenListener mPinsChosenListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    protected String getScreenName() {
        return "Rejestracja lista zszywek";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Next item exists only when exactly five pins are selected, and itemClick rebuilds
        // the menu so that it appears and disappears as that count changes.
        if (adapter.countSelected() == 5) {
            inflater.inflate(R.menu.next_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_next) {
            // The listener is set in onAttach, so this relies on the fragment still being
            // attached.
            mPinsChosenListener.choosingPinsFinished(adapter.getSelectedIds());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @AfterViews
    void afterViews() {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(R.string.choose_pins_for_registration);
            }
        }
        loadingGridView.initWithAdapter(true, null, adapter, this);
        startPinsLoader();
    }

    private void startPinsLoader() {
        // The grid's executed flag blocks a second request while one is running, and fillList
        // clears it whatever the outcome.
        if (app.isOnline()) {
            if (!loadingGridView.isExecuted()) {
                loadingGridView.setExecuted(true);
                // The page is advanced before the request, for example from 0 to 1 on the first
                // load, so the background call asks for the new page.
                page++;
                startLoadingPins();
            }
        } else {
            // When offline with nothing loaded, the grid shows an error with a button wired to
            // onClick, which retries through this method. Later pages only get a toast.
            if (page == 0) {
                loadingGridView.showConnectionErrorWithButton(this);
            } else {
                app.getToaster().showConnectionError();
            }
        }
    }

    /**
     * The serial key queues background loads one after another, and the call is skipped if the
     * fragment has been detached.
     */
    @Background(serial = "PIN_LOADER")
    @IgnoredWhenDetached
    void startLoadingPins() {
        // Stays null after a network error or an unsuccessful response, and fillList treats null
        // as a failure.
        ArrayList<RegPin> result = null;
        try {
            PinListResponse pinsForRegistration = app.getServer().getPinsForRegistration(page);

            if (pinsForRegistration.isSuccess()) {
                result = RegPin.getFromResponse(pinsForRegistration.pins_data, app.getDimensionManager().getSize());
            }

        } catch (RetrofitError e) {
            Crashlytics.logException(e);
            Logger.e(e, "start loading pins error");
        }
        // Runs even after an error, so the UI thread can report it and clear the executed flag.
        fillList(result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        // Every click, whatever the view, retries the load.
        startPinsLoader();
    }

    @UiThread
    @IgnoredWhenDetached
    void fillList(ArrayList<RegPin> regPins) {
        if (regPins != null) {
            // An empty first page means there are no pins at all, while an empty later page marks
            // the end of the list.
            if (regPins.size() > 0) {
                adapter.add(regPins);
                if (page == 1) {
                    loadingGridView.finishFirstPage();
                } else {
                    loadingGridView.hideProgressBar();
                }
            } else {
                if (page == 1) {
                    loadingGridView.showCommonEmptyError();
                } else {
                    loadingGridView.finishListLoading();
                }
            }
        } else {
            // Only a failed first page shows an error in the grid; a later failure leaves the pins
            // already loaded in place. For example, a failed first load turns page from 1 back to
            // 0.
            if (page == 1) {
                loadingGridView.showCommonErrorWithButton(this);
            }
            // the failed page is asked for again by the next request
            page--;
        }
        // Cleared last so that a retry or the next page can start a new request.
        loadingGridView.setExecuted(false);
    }

    @ItemClick(R.id.content_view)
    public void itemClick(int position) {
        adapter.selectPin(position);
        // Rebuilds the menu whenever four or more pins are selected. This covers both reaching
        // five and dropping from five back to four, since onCreateOptionsMenu shows Next only at
        // exactly five.
        if (adapter.countSelected() >= 4) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PinsChosenListener) {
            mPinsChosenListener = (PinsChosenListener) activity;
        }else{
            throw new IllegalArgumentException("Attached Activity should implement PinsChosenListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach so the fragment holds no reference to the old activity.
        mPinsChosenListener = null;
    }

    @Override public void loadNextPage() {
        // The grid's request for more pins goes through the same guarded loader as the first page.
        startPinsLoader();
    }
}

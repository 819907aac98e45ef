/*
 * Shows a list of categories, offers a search button, and opens a category or the search screen on
 * tap. startLoader fetches the categories on a background thread when none are held yet.
 * generateList then sets the adapter on the UI thread and keeps the list in mData, so a recreated
 * fragment rebuilds from saved state without a new request. Load failures show an error with a
 * button, and the fragment itself listens for clicks on that button and on the search button; both
 * land in onClick, which retries.
 */
package pl.jaldaria.ui.main.right;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.ui.category.WatchCategoryActivity_;
import pl.jaldaria.ui.category.list.Category;
import pl.jaldaria.ui.category.list.CategoryAdapter;
import pl.jaldaria.ui.search.SearchActivity_;

import retrofit.RetrofitError;

@EFragment(R.layout.fragment_right_category)
public class RightMenuFragment extends Fragment implements View.OnClickListener {
    private static final int LIST_ID = R.id.content_view;

    @ViewById(LIST_ID)
    ListView list;
    @ViewById(R.id.content_manager_ll)
    CMLayout contentLl;
    @App
    ZApplication app;
    @ViewById
    View search_btn;
    /**
     * A non-null value means categories are already loaded. It is saved with the instance state,
     * and startLoader skips the network call while it holds a list.
     */
    @InstanceState
    protected ArrayList<Category> mData = null;


    @AfterViews
    void afterViews() {
        // Registers the list as the content that the layout swaps with its progress bar and error
        // view.
        contentLl.setContent(list);
        search_btn.setOnClickListener(this);
        // Restores the list from saved state without going to the server.
        if (mData != null)
            generateList(mData);

        contentLl.showProgressBar();
    }

    @ItemClick(R.id.content_view)
    void categoryClicked(Category category) {
        showPinsFromCategory(category);
    }


    /**
     * Does nothing once mData holds a list. When offline it goes straight to the error view
     * instead of starting a request.
     */
    public void startLoader() {
        if (mData == null) {
            contentLl.showProgressBar();
            if (app.isOnline())
                loadCategories();
            else
                showErrorFromUI(getString(R.string.alert_connection_problems));
        }
    }

    @UiThread
    void showErrorFromUI(String text) {
        contentLl.showErrorWithButton(text, this);
    }

    /**
     * Runs off the UI thread and is skipped once the fragment is detached. A RetrofitError from
     * the server call shows the error view with no text and is logged.
     */
    @Background
    @IgnoredWhenDetached
    void loadCategories() {
        try {
            ArrayList<Category> categories = Category.getFromResponse(app.getServer().getCategories());

            generateList(categories);
        } catch (RetrofitError error) {
            showErrorFromUI(null);
            Logger.e(error, "load categories error");
        }
    }

    @Override
    public void onClick(View v) {
        // The search button opens the search screen. Any other id comes from the error view's
        // button, since showErrorFromUI passes this fragment as its listener, and retries the
        // load.
        switch (v.getId()) {
            case R.id.search_btn:
                SearchActivity_.intent(this)
                        .start();
                break;
            default: //error
                startLoader();
                break;
        }
    }

    /**
     * Runs on the UI thread. Storing the result in mData both lets startLoader skip later loads
     * and lets the list survive recreation.
     */
    @IgnoredWhenDetached
    @UiThread
    protected void generateList(ArrayList<Category> result) {
        mData = result;
        list.setAdapter(new CategoryAdapter(getActivity(), result));
        contentLl.hideProgressBar();
    }

    private void showPinsFromCategory(Category category) {
        WatchCategoryActivity_.intent(this)
                .category(category)
                .start();
    }


}

/*
 * Lists a pin's comments a page at a time, with the comment input as the list header and a loader
 * as its footer. Scrolling to the end asks for the next page. The fields page, executed and
 * hasNextPage are only changed on the UI thread and gate loadNextPage. loadPage sets them and
 * starts a serial background load, whose result fillList applies back on the UI thread. Sending a
 * comment here and replying through the adapter both end in commentsChanged, which sets the result
 * and reloads from page 1.
 */
package pl.jaldaria.ui.pin.comments;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.system.widget.CMLayout;

import retrofit.RetrofitError;

/**
 * All comments of a pin, newest first, a page at a time, with the comment input above them. The
 * result is RESULT_OK once comments have changed.
 */
@SuppressLint("Registered")
@EActivity(R.layout.view_cm_with_list)
public class PinCommentsActivity extends BackAnalyticsAdsActivity implements CommentsAdapter.Listener,
        CommentInputView.SendCommentListener, View.OnClickListener, AbsListView.OnScrollListener {

    @App
    protected ZApplication app;
    @Bean
    protected CommentsAdapter adapter;
    @ViewById(R.id.content_manager_ll)
    protected CMLayout contentManager;
    @ViewById(R.id.content_view)
    protected ListView list;

    @Extra
    protected String pinDetailUrl;
    @Extra
    protected long pinId;

    private final List<CommentModel> comments = new ArrayList<>();
    private CommentInputView commentInput;
    private View listPb;
    /**
     * The last page asked for; executed blocks a second page request while one runs.
     */
    private int page = 0;
    private boolean executed = false;
    private boolean hasNextPage = true;

    @AfterViews
    protected void start() {
        // Without the pin link nothing can be loaded or posted, so the screen closes at once.
        if (pinDetailUrl == null) {
            onBackPressed();
            return;
        }
        contentManager.setContent(list);
        commentInput = CommentInputView_.build(this);
        commentInput.setSendCommentListener(this);
        // Header and footer are added before setAdapter, which ListView requires on older Android
        // versions.
        list.addHeaderView(commentInput);
        View footer = getLayoutInflater().inflate(R.layout.list_loader_elem, list, false);
        listPb = footer.findViewById(R.id.pb);
        list.addFooterView(footer);
        // The adapter copies this list, so it remains the activity's own accumulation of pages and
        // is handed in again after each page.
        adapter.init(pinDetailUrl, this, comments);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);
        loadNextPage();
    }

    private void loadNextPage() {
        // After page 2 has loaded, page is 2 and this asks for page 3. While that request runs,
        // executed blocks further scroll triggers, and after a short page hasNextPage stops them.
        if (!executed && hasNextPage) {
            loadPage(page + 1);
        }
    }

    private void loadPage(int page) {
        // Set before the request starts, so scroll events arriving in the meantime do not start a
        // duplicate.
        executed = true;
        // The page number is advanced before the result is known; fillList winds it back by one on
        // failure.
        this.page = page;
        loadComments(page);
    }

    /**
     * Serial, so a reload of page 1 lands after any page still on its way.
     */
    @Background(serial = "COMMENTS")
    protected void loadComments(int page) {
        List<CommentModel> result = null;
        // A RetrofitError leaves result null, which fillList treats as a failed page.
        try {
            result = CommentModel.getCommentsList(
                    app.getServer().getPinCommentsDescending(pinId, page, CommentModel.COMMENTS_PER_PAGE).data);
        } catch (RetrofitError e) {
            Logger.e(e, "load comments error");
        }
        // Called in every case, so executed is always cleared.
        fillList(page, result);
    }

    /**
     * A null result is a failed request: that page can be asked for again. Page 1 replaces the
     * list. The list stays shown when empty, so the first comment can be written.
     */
    @UiThread
    protected void fillList(int page, List<CommentModel> result) {
        executed = false;
        if (result == null) {
            // If page 3 fails, page goes back to 2 and the next scroll retries page 3. If page 1
            // fails, page becomes 0 and the full-screen error with a retry button replaces the
            // toast.
            this.page = page - 1;
            if (this.page == 0) {
                contentManager.showErrorWithButton(null, this);
            } else {
                app.getToaster().showCommonError();
            }
            return;
        }
        if (page == 1) {
            // A reload replaces the rows instead of appending. Earlier pages are dropped, and
            // later scrolling fetches them again.
            comments.clear();
        }
        comments.addAll(result);
        adapter.update(comments);
        // Only a full page keeps paging on. With a page size of N, a page with fewer than N rows
        // ends paging, while exactly N rows costs one more request, which may come back empty.
        hasNextPage = result.size() == CommentModel.COMMENTS_PER_PAGE;
        // The footer spinner stays visible only while more pages may follow.
        listPb.setVisibility(hasNextPage ? View.VISIBLE : View.GONE);
        contentManager.hideProgressBar();
    }

    /**
     * Retry button of the error view.
     */
    @Override
    public void onClick(View v) {
        contentManager.showProgressBar();
        loadNextPage();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last visible row, counting header and footer, is the last item, e.g. items
        // 0–11 visible out of 12. The executed flag makes the many calls during a fling harmless.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadNextPage();
        }
    }

    @Override
    @UiThread
    public void commentsChanged() {
        setResult(RESULT_OK);
        // Skips the executed and hasNextPage checks, so a reload starts even after the last page
        // or while a page is still loading.
        loadPage(1);
    }

    @Override
    public void startCommentSending(String text) {
        if (app.isOnlineWithToast()) {
            sendComment(text);
        }
    }

    @Background
    protected void sendComment(String text) {
        try {
            // Uses the same endpoint as the adapter's replies.
            SuccessResponse response = app.getServer().commentPin(pinDetailUrl, text);
            if (response.isSuccess()) {
                commentSent();
            } else {
                app.getToaster().showMessage(response.getError());
            }
        } catch (RetrofitError e) {
            Logger.e(e, "comment pin error");
            app.getToaster().showCommonError();
        }
    }

    @UiThread
    protected void commentSent() {
        // The input is cleared only after the server accepted the comment, so a failed send keeps
        // the typed text.
        commentInput.comment_et.setText("");
        commentsChanged();
    }

    @Override
    protected String getScreenName() {
        return "Komentarze zszywki";
    }
}

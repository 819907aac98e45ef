/*
 * Shows a paged grid of boards from one of three sources chosen by fragment arguments: a title
 * search, a user's own boards, or the boards that user observes. start checks the arguments, then
 * startLoading advances the page counter and runs loadBoards on a background queue. fillList
 * applies the result on the UI thread and clears the grid's executed flag, which lets only one
 * request run at a time. Opening a board starts an activity for a result, and an edit or delete
 * reported back is applied to the adapter in place.
 */
package pl.jaldaria.ui.board.list;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.board.list.BoardsDataResponse;
import pl.jaldaria.api.response.board.list.UserBoardsResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.ILoadNextPage;
import pl.jaldaria.system.widget.LoadingGridView;
import pl.jaldaria.ui.board.WatchBoardActivity_;
import pl.jaldaria.ui.board.actions.BoardAction;

import retrofit.RetrofitError;

@EFragment(R.layout.view_loading_grid)
public class BoardsFragment extends Fragment implements ILoadNextPage, View.OnClickListener {
    /**
     * Chooses which server call loadBoards makes.
     */
    protected enum BoardSource {
        SEARCH,
        FROM_PROFILE,
        PROFILE_OBSERVED
    }

    @ViewById(R.id.loading_grid_view)
    protected LoadingGridView loadingGridView;
    @App
    protected ZApplication app;

    @FragmentArg
    protected BoardSource boardSource;

    /**
     * Holds the search text for SEARCH and the user login for the two profile sources.
     */
    @FragmentArg
    protected String loginOrQuery;

    @Bean
    protected BoardsAdapter adapter;
    /**
     * Number of the last page requested; 0 means nothing has loaded yet, and it goes back down by
     * one when a request fails.
     */
    private int page = 0;

    public static BoardsFragment getBoardsFromSearch(String query) {
        return BoardsFragment_.builder()
                .boardSource(BoardSource.SEARCH)
                .loginOrQuery(query)
                .build();
    }

    public static BoardsFragment getBoardsFromProfile(String login) {
        return BoardsFragment_.builder()
                .boardSource(BoardSource.FROM_PROFILE)
                .loginOrQuery(login)
                .build();
    }

    public static BoardsFragment getObservedBoardsFromProfile(String login) {
        return BoardsFragment_.builder()
                .boardSource(BoardSource.PROFILE_OBSERVED)
                .loginOrQuery(login)
                .build();
    }

    @AfterViews
    protected void start() {
        // Order matters: for SEARCH, any non-null query under three characters, even an empty one,
        // shows the short-query text, and only after that does a null or empty value for any
        // source show the generic error.
        if(boardSource == null)
            loadingGridView.showCommonError();
        else if(boardSource == BoardSource.SEARCH && (loginOrQuery!= null && loginOrQuery.length() < 3))
            showEmptyWarning();
        else if(TextUtils.isEmpty(loginOrQuery))
            loadingGridView.showCommonError();
        else {
            // This fragment is passed as the page loader, so scrolling to the end calls
            // loadNextPage.
            loadingGridView.initWithAdapter(true, null, adapter, this);
            startLoading();
        }
    }

    private void startLoading() {
        // The executed flag is set here and cleared in fillList, so calls that arrive while a page
        // is still loading do nothing.
        if(!loadingGridView.isExecuted()) {
            // Offline handling depends on what is on screen: with page 0 the grid shows an error
            // whose button calls onClick to retry, otherwise only a toast appears.
            if(app.isOnline()) {
                if(page == 0)
                    loadingGridView.showProgressBar();
                // The page number is raised before the request, so the first call asks for page 1,
                // the next for page 2, and so on.
                ++page;
                loadingGridView.setExecuted(true);
                loadBoards();
            } else if(page == 0)
                loadingGridView.showErrorWithButton(getString(R.string.alert_connection_problems), this);
            else
                app.getToaster().showMessage(R.string.alert_connection_problems);
        }
    }

    /**
     * Runs on the serial BOARDS_LOADER queue, one request after another, and is skipped once the
     * fragment is detached.
     */
    @Background(serial = "BOARDS_LOADER")
    @IgnoredWhenDetached
    protected void loadBoards() {
        // Stays null when a RetrofitError is thrown, which fillList reads as a failure and not as
        // an empty page.
        List<BoardListModel> boards = null;

        try {
            switch(boardSource) {
                case FROM_PROFILE:
                    UserBoardsResponse profileBoards = app.getServer().getProfileBoards(loginOrQuery, page);
                    boards = BoardListModel.getBoards(profileBoards.user_boards);
                    break;
                case PROFILE_OBSERVED:
                    BoardsDataResponse observedBoards = app.getServer().getObservedBoards(loginOrQuery, page);
                    boards = BoardListModel.getBoards(observedBoards.boards_data);
                    break;
                case SEARCH:
                    // The search sends the query both as plain text and in Base64 form.
                    BoardsDataResponse searchedBoards = app.getServer().searchBoardsByTitle(loginOrQuery,
                            Base64.encodeToString(loginOrQuery.getBytes(), Base64.DEFAULT), page);
                    boards = BoardListModel.getBoards(searchedBoards.boards_data);
                    break;
            }
        } catch(RetrofitError retrofitError) {
            retrofitError.printStackTrace();
        }

        fillList(boards);
    }

    @IgnoredWhenDetached
    @UiThread
    void fillList(List<BoardListModel> boards) {
        // A non-empty page is appended; an empty page means no results on page 1 and the end of
        // the list later; null means failure, and then page steps back, so a failed page 3 sets it
        // to 2 and the next attempt asks for 3 again, while a failed page 1 drops it to 0 and
        // shows the full error.
        if(boards != null) {
            if(boards.size() > 0) {
                adapter.add(boards);

                if(page == 1)
                    loadingGridView.finishFirstPage();
            } else if(page == 1)
                showEmptyWarning();
            else
                loadingGridView.finishListLoading();
        } else if(--page == 0)
            // The failed page is asked for again by the retry button or the next scroll.
            loadingGridView.showCommonErrorWithButton(this);
        else
            app.getToaster().showCommonError();

        // Cleared on every outcome so the next scroll or retry can start a request.
        loadingGridView.setExecuted(false);
    }

    @Override
    public void loadNextPage() {
        startLoading();
    }

    @IgnoredWhenDetached
    @UiThread
    void showEmptyWarning() {
        // Reached from start for a short query and from fillList when page 1 comes back empty.
        if(boardSource == BoardSource.SEARCH && (loginOrQuery.length() < 3))
            loadingGridView.showErrorText(getString(R.string.empty_query));
        else
            loadingGridView.showCommonEmptyError();
    }

    @Override
    public void onClick(View v) {
        startLoading();
    }

    @ItemClick(R.id.content_view)
    public void boardClicked(BoardListModel boardListModel) {
        // The board's link is passed on, and the result comes back to boardAction under
        // BoardAction.REQUEST.
        WatchBoardActivity_.intent(this)
                .fullBoardUrl(boardListModel.link)
                .startForResult(BoardAction.REQUEST);
    }

    @OnActivityResult(BoardAction.REQUEST)
    protected void boardAction(Intent intent) {
        // An unrecognised result changes nothing; EDIT and DELETE update the matching board in the
        // adapter without reloading from the server.
        BoardAction action = BoardAction.findAction(intent);

        if(action != null) {
            switch(action) {
                case EDIT:
                    adapter.renameBoard(action.getBoardId(), action.getBoardTitle());
                    break;
                case DELETE:
                    adapter.removeBoard(action.getBoardId());
                    break;
            }
        }
    }
}

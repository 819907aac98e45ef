/*
 * Shows one pin in detail, with a header holding the pin, its likes, repins, tags and comment
 * preview, above a grid of similar pins from the same category that loads page by page. start()
 * either binds the list model passed in and then refreshes it, or loads the pin by link alone.
 * loadPinDetails sets watchPinModel, which the comment, similar-pin, edit and delete paths all
 * read, and it then sets off tags, comments and the first page. Edits, comment changes, likes and
 * deletions from child screens come back through request codes and are passed to the caller with
 * setResult.
 */
package pl.jaldaria.ui.pin.watch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.api.response.pin.PinDetailResponse;
import pl.jaldaria.api.response.pin.comments.CommentJsonModel;
import pl.jaldaria.api.response.pin.comments.PinCommentsResponse;
import pl.jaldaria.api.response.pin.list.SimilarPinsListResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.ui.pin.actions.PinAction;
import pl.jaldaria.ui.pin.comments.CommentInputView;
import pl.jaldaria.ui.pin.comments.CommentModel;
import pl.jaldaria.ui.pin.comments.CommentsAdapter;
import pl.jaldaria.ui.pin.comments.PinCommentsActivity_;
import pl.jaldaria.ui.pin.edit.EditPinActivity_;
import pl.jaldaria.ui.pin.list.PinListModel;
import pl.jaldaria.ui.pin.list.PinsGridView;
import pl.jaldaria.ui.pin.tags.AddTagDialog;
import pl.jaldaria.ui.pin.tags.TagView;
import pl.jaldaria.ui.pin.tags.TagView_;
import pl.jaldaria.ui.pin.tags.WatchTaggedPins_;
import pl.jaldaria.ui.pin.tags.models.TagModel;
import pl.jaldaria.ui.profile.avatar.ProfileAvatarModel;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

import retrofit.RetrofitError;

@EActivity(R.layout.fragment_pins_grid)
@SuppressLint("Registered")
public class WatchPinActivity extends BackAnalyticsAdsActivity
        implements AddTagDialog.TagAdditionListener, CommentsAdapter.Listener,
        CommentInputView.SendCommentListener, PinsGridView.PinActionListener {

    /**
     * Kept distinct from each other and from PinAction.REQUEST so each onActivityResult handler
     * gets only its own result.
     */
    public static final int EDIT_PIN_REQUEST = 568;
    public static final int WATCH_PIN_COMMENTS_REQUEST = 567;

    @App protected ZApplication app;
    @Bean protected CommentsAdapter commentsAdapter;

    /**
     * Required: without it, or without a link when no list model is given, start() leaves the
     * screen at once.
     */
    @Extra protected WatchPinExtra watchPinExtra;
    /**
     * When true, a board change after editing is reported to the caller as a deletion, because the
     * pin no longer belongs to the board being shown.
     */
    @Extra protected boolean isFromBoard = false;

    @ViewById(R.id.pins_grid_view)
    protected PinsGridView pinsGridView;

    /**
     * Inflated by prepareHeader and handed to the grid as its header, so it must exist before any
     * bind or load method runs.
     */
    private WatchPinHeaderView headerView;
    /**
     * Shared by the long-click menu closures and pinOutOfListLiked, so the menu always offers the
     * current like state rather than the one captured at bind time.
     */
    private boolean pinIsLiked = false;
    /**
     * Read by onCreateOptionsMenu to decide whether the edit and delete items appear.
     */
    private boolean pinIsOwn = false;
    /**
     * Null until loadPinDetails succeeds; the edit and delete options check for null, but comment
     * and similar-pin loading assume it is already set.
     */
    private WatchPinModel watchPinModel;

    /**
     * Last similar-pins page requested: startPinsLoader raises it before loading, and fillList
     * lowers it again if the load fails, so 0 becomes 1 for the first page.
     */
    private int page = 0;

    /**
     * Runs once the views are injected, so pinsGridView exists when prepareHeader uses it as the
     * parent for inflation.
     */
    @AfterViews
    protected void start() {
        if (watchPinExtra != null) {
            prepareHeader();
            if (watchPinExtra.hasListModel()) {
                // A list model lets the header show at once from data the caller already has;
                // bindModelToHeader still fetches full details afterwards.
                bindModelToHeader(watchPinExtra.getListModel());
            } else {
                if (TextUtils.isEmpty(watchPinExtra.getPinFullLink())) {
                    onBackPressed();
                } else {
                    loadPinDetails(watchPinExtra.getPinFullLink(), false);
                }
            }
        } else {
            onBackPressed();
        }
    }

    @OptionsItem(R.id.edit_option)
    protected void editOption() {
        // Does nothing until details have loaded, since the edit screen needs the pin id.
        if (watchPinModel != null) {
            EditPinActivity_.intent(this).pin_id(watchPinModel.id).startForResult(EDIT_PIN_REQUEST);
        }
    }

    @OptionsItem(R.id.delete_option)
    protected void deleteOption() {
        // Both a loaded pin and a connection are required before asking for confirmation;
        // isOnlineWithToast shows its own message when offline.
        if (watchPinModel == null || !app.isOnlineWithToast()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_remove_pin);
        builder.setPositiveButton(R.string.dialog_yes_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The grid sends the delete request and, on success, reports back through
                // pinDeleted, which closes this screen.
                pinsGridView.deletePinRequest(app.getServerClient().getPinDetailUrl(getFullPinUrl()), watchPinModel.id);
            }
        });
        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Prefers the list model's link; the two agree when a list model exists, because WatchPinExtra
     * copies that model's pin_link into its link.
     */
    private String getFullPinUrl() {
        return watchPinExtra.getListModel() != null ? watchPinExtra.getListModel().pin_link : watchPinExtra.getPinFullLink();
    }

    /**
     * The header is inflated against the grid without being attached, and pinsGridView.init then
     * installs it as the grid's header with this activity as listener.
     */
    private void prepareHeader() {
        headerView = (WatchPinHeaderView) getLayoutInflater().inflate(
                R.layout.view_watch_pin_header_inflated, pinsGridView.getGrid(), false)
                .findViewById(R.id.watch_pin_hv);
        pinsGridView.init(true, headerView, this);
    }

    /**
     * The long-click menu uses the list model's download_link, while the path in loadPinDetails
     * uses the detail model's image_link.
     */
    private void bindModelToHeader(final PinListModel listModel) {
        headerView.bindPinListModel(listModel);
        pinIsLiked = listModel.liked;
        headerView.pinView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pinsGridView.showMenuForPinData(listModel.id, pinIsLiked, listModel.pin_link, listModel.title,
                        listModel.download_link);
                return true;
            }
        });
        // true tells loadPinDetails that the header is already bound, so it only corrects the like
        // state and adds the source action instead of rebinding everything.
        loadPinDetails(listModel.pin_link, true);
    }

    /**
     * Runs off the UI thread; a RetrofitError ends the whole chain, so tags, comments and similar
     * pins never load and the grid shows its common error.
     */
    @Background
    protected void loadPinDetails(String fullLink, boolean withPinModel) {
        final String pinDetailsLink = app.getServerClient().getPinDetailUrl(fullLink);
        try {
            final PinDetailResponse pinDetail = app.getServer().getPinDetail(pinDetailsLink);
            headerView.setUserbar(pinDetail.pin_data.user_login, pinDetail.pin_data.avatar, pinDetail.pin_data.added, pinDetail.pin_data.user_official == 1);
            // Ownership is known only after details arrive; setPinIsOwn rebuilds the options menu
            // so edit and delete can appear.
            setPinIsOwn(app.getUser().equalsLogin(pinDetail.pin_data.user_login));
            watchPinModel = WatchPinModel.getFromResponse(fullLink, pinDetail);
            if (withPinModel) {
                // Corrects a like state that has gone stale between the list and the detail
                // response, without touching the header when they already match.
                if (headerView.isPinLiked() != watchPinModel.liked) {
                    headerView.setPinLiked(watchPinModel.liked);
                }
                headerView.setPinSourceAction(pinDetail.pin_data.source_link);
            } else {
                headerView.bindWatchPinModel(watchPinModel);
                pinIsLiked = watchPinModel.liked;
                headerView.pinView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        pinsGridView.showMenuForPinData(watchPinModel.id, pinIsLiked, watchPinModel.pin_link,
                                watchPinModel.title, watchPinModel.image_link);
                        return true;
                    }
                });
            }
            headerView.likePinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pinsGridView.likePinRequest(watchPinModel.id);
                }
            });
            headerView.setBoard(isFromBoard, pinDetail.pin_data.board_title, pinDetail.pin_data.board_link);
            // The final false means no loader view is appended after the tags.
            setTags(watchPinModel.id, TagModel.getTagModelList(pinDetail.pin_data.tags), false);
            // false makes loadComments initialise the adapter and bind the comments view for the
            // first time; later refreshes pass true.
            loadComments(false);
            int size = pinDetail.users_liked.size();
            List<ProfileAvatarModel> likers = ProfileAvatarModel.getProfileAvatarList(pinDetail.users_liked);
            headerView.setLikers(size, likers, pinDetailsLink);
            size = pinDetail.users_pinned.size();
            List<ProfileAvatarModel> users_pinned = ProfileAvatarModel.getProfileAvatarList(pinDetail.users_pinned);
            headerView.setRepiners(size, users_pinned, pinDetailsLink);
            // Must come after watchPinModel is set, because startLoadingPins uses its category_id.
            startPinsLoader();
            pinsGridView.hideProgressBar();
        } catch (RetrofitError e) {
            Logger.e(e, "error load pin details");
            pinsGridView.showCommonError();
        }
    }

    /**
     * Only refreshes the board shown in the header after an edit moved the pin to another board;
     * the title is already updated from the edit result.
     */
    @Background
    protected void loadEditedPinDetails() {
        final String detailUrl = app.getServerClient().getPinDetailUrl(getFullPinUrl());
        try {
            PinDetailResponse pinDetailResponse = app.getServer().getPinDetail(detailUrl);
            headerView.setBoard(isFromBoard, pinDetailResponse.pin_data.board_title, pinDetailResponse.pin_data.board_link);
        } catch (RetrofitError error) {
            Logger.e(error, "error loading pin details");
        }
    }

    /**
     * Rebuilds the tag row from scratch: an add button first, then one view per tag, with an
     * optional loader at the end; a null list leaves the row as it was.
     */
    @UiThread
    protected void setTags(final long pinId, List<TagModel> tags, boolean showLoader) {
        if (tags != null) {
            headerView.tags_list.removeAllViews();
            LayoutInflater layoutInflater = getLayoutInflater();
            View add_btn = layoutInflater.inflate(R.layout.add_tag_btn, headerView.tags_list, false);
            if (add_btn != null) {
                add_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isLoggedWithToast shows its own message when the user is not logged in,
                        // so nothing else is done here in that case.
                        if (app.isLoggedWithToast()) {
                            AddTagDialog.open(getSupportFragmentManager(), pinId);
                        }
                    }
                });
                headerView.tags_list.addView(add_btn);
                for (final TagModel tag : tags) {
                    final TagView tagView = TagView_.build(this);
                    tagView.bind(tag, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // User tags are sent with an "@" prefix, so a user tag named abc is
                            // removed as "@abc" while a plain tag abc is sent as "abc".
                            startRemovingTag(pinId, tag.is_user ? "@" + tag.name : tag.name);
                        }
                    });
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // User tags open that user's profile; other tags open the list of pins
                            // with that tag.
                            if (tag.is_user) {
                                showProfile(tag.name);
                            } else {
                                showPinWithTag(tag.name);
                            }
                        }
                    });
                    headerView.tags_list.addView(tagView);
                }
            }
            if (showLoader) {
                headerView.tags_list.addView(layoutInflater.inflate(R.layout.tag_loader, headerView.tags_list, false));
            }
        }
    }

    /**
     * On success the tag row is reloaded from the server instead of being edited locally; a
     * server-side refusal shows the server's error text.
     */
    @Background
    protected void startRemovingTag(long pinId, String name) {
        try {
            SuccessResponse successResponse = app.getServer().removeTagFromPin(pinId, name);
            if (successResponse.isSuccess()) {
                loadTags();
            } else {
                app.getToaster().showMessage(successResponse.getError());
            }
        } catch (RetrofitError e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full pin details again only to rebuild the tags, using the pin id from the
     * response.
     */
    @Background
    protected void loadTags() {
        String fullPinUrl = getFullPinUrl();
        final String pinDetailsLink = app.getServerClient().getPinDetailUrl(fullPinUrl);
        try {
            PinDetailResponse pinDetail = app.getServer().getPinDetail(pinDetailsLink);
            setTags(pinDetail.pin_data.pin_id, TagModel.getTagModelList(pinDetail.pin_data.tags), false);
        } catch (RetrofitError e) {
            e.printStackTrace();
        }
    }

    private void showProfile(String username) {
        WatchProfileActivity_.intent(this).login(username).start();
    }

    private void showPinWithTag(String tag_name) {
        WatchTaggedPins_.intent(this).tagName(tag_name).start();
    }

    /**
     * Called by AddTagDialog with the pin id it was opened with in setTags.
     */
    @Override
    public void tagAdded(long pinId, String tagName) {
        startAddingTag(pinId, tagName);
    }

    /**
     * Same flow as startRemovingTag: on success reload tags, otherwise show the server's error.
     */
    @Background
    protected void startAddingTag(long pinId, String tagName) {
        try {
            SuccessResponse successResponse = app.getServer().addTagToPin(pinId, tagName);
            if (successResponse.isSuccess()) {
                loadTags();
            } else {
                app.getToaster().showMessage(successResponse.getError());
            }
        } catch (RetrofitError e) {
            e.printStackTrace();
        }
    }

    public void setPinIsOwn(boolean pinIsOwn) {
        this.pinIsOwn = pinIsOwn;
        invalidateOptionsMenu();
    }

    @Override
    public void tagAdditionCanceled() {
        // Reports an analytics event carrying the pin's link.
        analyzeEvent("anuluj_dodanie_tagu", "przycisk", getFullPinUrl());
    }

    @Override
    public void commentsChanged() {
        loadComments(true);
    }

    /**
     * shouldRebind false performs the first setup of the adapter and comments view; true updates
     * an adapter that must already be initialised, and only logs an error if it is not.
     */
    @Background
    protected void loadComments(boolean shouldRebind) {
        final String fullPinUrl = getFullPinUrl();
        final String pinDetailsLink = app.getServerClient().getPinDetailUrl(fullPinUrl);
        try {
            final View.OnClickListener showAllClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comments screen is opened for a result so that afterWatchingComments can
                    // refresh the preview when comments changed there.
                    PinCommentsActivity_.intent(WatchPinActivity.this).pinDetailUrl(pinDetailsLink).pinId(watchPinModel.id).startForResult(WATCH_PIN_COMMENTS_REQUEST);
                }
            };
            // Called with the arguments 1 and 4; CommentModel.showAllBtn then decides from the
            // count whether there are more comments than the preview holds.
            PinCommentsResponse pinComments = app.getServer().getPinCommentsDescending(watchPinModel.id, 1, 4);
            List<CommentJsonModel> commentJsonModels = pinComments.data;
            boolean showAllCommentsBtn = CommentModel.showAllBtn(commentJsonModels.size());
            if (showAllCommentsBtn) {
                // When the button is shown the list is trimmed to the first
                // MAX_COMMENTS_FOR_PREVIEW entries, so the preview stays fixed in length.
                commentJsonModels = commentJsonModels.subList(0, CommentModel.MAX_COMMENTS_FOR_PREVIEW);
            }
            final List<CommentModel> commentsList = CommentModel.getCommentsList(commentJsonModels);
            if (shouldRebind) {
                if (commentsAdapter.isInitialized()) {
                    commentsAdapter.update(commentsList);
                    headerView.getCommentsView().rebind(showAllCommentsBtn, showAllClickListener);
                } else {
                    Logger.e("adapter badly initialized");
                }
            } else {
                commentsAdapter.init(pinDetailsLink, this, commentsList);
                headerView.getCommentsView().bindComments(commentsAdapter, this, showAllClickListener, showAllCommentsBtn);
            }
        } catch (RetrofitError e) {
            e.printStackTrace();
            // Passes null to the toaster, so no server error text is available for this failure.
            app.getToaster().showMessage(null);
        }
    }

    @Override
    public void startCommentSending(String commentText) {
        // The comment is sent only while online; isOnlineWithToast reports the offline case
        // itself.
        if (app.isOnlineWithToast()) {
            sendCommentRequest(commentText);
        }
    }

    @Background
    protected void sendCommentRequest(String commentText) {
        String fullPinUrl = getFullPinUrl();
        final String pinDetailUrl = app.getServerClient().getPinDetailUrl(fullPinUrl);
        try {
            SuccessResponse successResponse = app.getServer().commentPin(pinDetailUrl, commentText);
            if (successResponse.isSuccess()) {
                // The input is cleared only after the server accepts the comment, so rejected text
                // stays in place for another attempt.
                headerView.getCommentsView().clearCommentInput();
                loadComments(true);
            } else {
                app.getToaster().showMessage(successResponse.getError());
            }
        } catch (RetrofitError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pinClicked(PinListModel pinListModel) {
        // The request code matches pinChanged, which passes the child's result on to the grid.
        WatchPinActivity_.intent(this).watchPinExtra(new WatchPinExtra(pinListModel, null)).startForResult(PinAction.REQUEST);
    }

    /**
     * Only RESULT_OK results reach the grid, which reads the like, edit or delete action from the
     * intent.
     */
    @OnActivityResult(PinAction.REQUEST)
    void pinChanged(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            pinsGridView.handleOnActivityResult(data);
        }
    }

    /**
     * Called when the pin is liked or unliked from the header or its menu, not from a grid item;
     * the result lets the caller's list show the new state.
     */
    @Override
    public void pinOutOfListLiked(boolean isPinLiked) {
        pinIsLiked = isPinLiked;
        if (watchPinModel != null) {
            headerView.setPinLiked(isPinLiked);
            setResult(RESULT_OK, PinAction.getLikeResult(watchPinModel.id, isPinLiked));
        }
    }

    /**
     * Grid callback when it nears its end; startPinsLoader's executed flag prevents a second
     * request while one is running.
     */
    @Override
    public void loadNextPage() {
        startPinsLoader();
    }

    /**
     * Finishing right away with a delete result lets the calling list drop the pin.
     */
    @Override
    public void pinDeleted(long pinId) {
        setResult(RESULT_OK, PinAction.getDeleteResult(pinId));
        finish();
    }

    @OnActivityResult(WATCH_PIN_COMMENTS_REQUEST)
    protected void afterWatchingComments(int resultCode) {
        if (resultCode == RESULT_OK) {
            loadComments(true);
        }
    }

    @OnActivityResult(EDIT_PIN_REQUEST)
    protected void afterEditingPin(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            final PinAction action = PinAction.findAction(data);
            // Only an EDIT action is handled; any other action or a missing one is ignored.
            if (action != null && action == PinAction.EDIT) {
                headerView.setPinTitle(action.getPinTitle());
                // A pin moved off the board being viewed is reported as deleted so that board's
                // list removes it; otherwise only the header's board link is refreshed.
                if (action.getPinBoardChanged()) {
                    if (isFromBoard) {
                        setResult(RESULT_OK, PinAction.getDeleteResult(action.getPinId()));
                    } else {
                        loadEditedPinDetails();
                    }
                } else {
                    // With the board unchanged, the edit result is forwarded unchanged so the
                    // caller can update the title.
                    setResult(RESULT_OK, data);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit and delete items appear only for the user's own pins; pinIsOwn is false until
        // details load, so the menu starts empty.
        if (pinIsOwn) {
            getMenuInflater().inflate(R.menu.edit_and_delete, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getScreenName() {
        return "Podgląd zszywki";
    }

    /**
     * The executed flag is set here on the UI side and cleared in fillList, so only one page
     * request is active at a time; offline, the page counter is left unchanged.
     */
    private void startPinsLoader() {
        if (app.isOnline()) {
            if (!pinsGridView.isExecuted()) {
                pinsGridView.setExecuted(true);
                page++;
                startLoadingPins();
            }
        } else {
            app.getToaster().showConnectionError();
        }
    }

    /**
     * The serial key makes page loads run one after another; 15 pins are requested for the current
     * page.
     */
    @Background(serial = "PIN_LOADER")
    void startLoadingPins() {
        ArrayList<PinListModel> result = null;
        try {
            SimilarPinsListResponse similarPins = app.getServer().getPinSimilarPins(watchPinModel.category_id, page, 15);
            if (similarPins != null && similarPins.data != null) {
                result = PinListModel.getFromJsonList(similarPins.data, app.getDimensionManager().getSize());
            }
        } catch (RetrofitError e) {
            Logger.e(e, "loading pins error");
        }
        // result stays null on a network error or missing data, which fillList treats as a failed
        // load.
        fillList(result);
    }

    /**
     * A non-empty list adds pins, an empty list marks the end of the list, and null undoes the
     * page increment; the executed flag is cleared in every case.
     */
    @UiThread
    void fillList(ArrayList<PinListModel> pins) {
        if (pins != null) {
            if (pins.size() > 0) {
                pinsGridView.addPins(pins);
                // Page 1 uses finishFirstPage while later pages only hide the progress bar.
                if (page == 1) {
                    pinsGridView.finishFirstPage();
                } else {
                    pinsGridView.hideProgressBar();
                }
            } else {
                pinsGridView.finishListLoading();
            }
        } else {
            // loading failed, so the page can be requested again
            page--;
        }
        pinsGridView.setExecuted(false);
    }
}

/*
 * Grid view that lists pins from PinsAdapter, forwards taps and paging to a PinActionListener set
 * by init, and opens a radial menu for like, share, download and repin on long press. Until init
 * is called hasCallback logs an error and taps are ignored. Like and delete requests run on
 * background threads and post their visible updates through UI-thread methods. One menu instance
 * is reused, and each show call rebinds its item handlers to the chosen pin.
 * handleOnActivityResult applies an edit, delete or like returned by the pin screen to the adapter
 * rows.
 */
package pl.jaldaria.ui.pin.list;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.orhanobut.logger.Logger;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.api.response.pin.actions.PinDeleteResponse;
import pl.jaldaria.api.response.pin.actions.PinLikeResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.server.services.DownloadPinIntentService_;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.widget.ILoadNextPage;
import pl.jaldaria.system.widget.LoadingGridView;
import pl.jaldaria.ui.pin.actions.PinAction;
import pl.jaldaria.ui.pin.repin.RepinActivity_;
import pl.jaldaria.utils.radial.RadialMenuItem;
import pl.jaldaria.utils.radial.JaldariaMenu;

import retrofit.RetrofitError;

@EViewGroup(R.layout.view_loading_grid_impl)
public class PinsGridView extends LoadingGridView {

    /**
     * Extends ILoadNextPage so the one listener passed to initWithAdapter also serves for loading
     * further pages.
     */
    public interface PinActionListener extends ILoadNextPage {
        void pinClicked(PinListModel pinListModel);
        void pinDeleted(long pinId);
        void pinOutOfListLiked(boolean isPinLiked);
    }

    @App
    protected ZApplication app;
    @Bean
    protected PinsAdapter pinsAdapter;
    /**
     * Created once per view and reused; each set call replaces the handler of that menu item.
     */
    private final JaldariaMenu jaldariaMenu;

    /**
     * Null until init runs; every use goes through hasCallback.
     */
    private PinActionListener pinActionListener;

    public PinsGridView(Context context) {
        super(context);
        jaldariaMenu = new JaldariaMenu(context);
    }

    public PinsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        jaldariaMenu = new JaldariaMenu(context);
    }

    @AfterViews
    @Override
    protected void start() {
        // Skipped in the layout editor, where the app and server are not available.
        if (!isInEditMode()) {
            super.setContent(grid);
            showProgressBar();
        }
    }

    @UiThread
    public void init(boolean addFooter, View header, PinActionListener pinActionListener) {
        super.initWithAdapter(addFooter, header, pinsAdapter, pinActionListener);
        // Assigned after the base class setup, in the same UI-thread post as initWithAdapter.
        this.pinActionListener = pinActionListener;
    }

    @ItemClick(R.id.grid)
    protected void pinClicked(int position) {
        if (hasCallback()) {
            // Grid positions include header views. Example: one header and a tap at position 3
            // gives adapter item 2; header or footer taps fall outside 0..count-1 and are ignored.
            int normalizePosition = position - grid.getHeaderViewsCount(); //position with header offset
            if (normalizePosition >= 0 && normalizePosition < pinsAdapter.getCount()) {
                pinActionListener.pinClicked(pinsAdapter.getItem(normalizePosition));
            }
        }
    }

    @ItemLongClick(R.id.grid)
    protected void pinLongClicked(final int position) {
        // The login check shows its own toast when the user is not logged in, and then no menu
        // opens.
        if (app.isLoggedWithToast() && hasCallback()) {
            int normalizePosition = position - grid.getHeaderViewsCount(); //position with header offset
            if (normalizePosition >= 0 && normalizePosition < pinsAdapter.getCount()) {
                PinListModel pinListModel = pinsAdapter.getItem(normalizePosition);
                showMenuForPinList(normalizePosition, pinListModel);
            }
        }
    }

    /**
     * The handlers capture this pin and its adapter position so a like result can update that row.
     * Like leaves the menu open, since updateLikedPinFromList rebinds it; the other items dismiss
     * it after starting their action.
     */
    private void showMenuForPinList(final int position, final PinListModel pin) {
        jaldariaMenu.setLikeMenu(pin.liked, new RadialMenuItem.RadialMenuItemClickListener() {
            @Override
            public void execute() {
                likePinFromListRequest(pin, position);
            }
        });
        jaldariaMenu.setShareMenu(new RadialMenuItem.RadialMenuItemClickListener() {
            @Override
            public void execute() {
                ZApplication.openShareText(app.getString(R.string.share_text_format, pin.pin_link), getContext());
                jaldariaMenu.dismiss();
            }
        });
        jaldariaMenu.setDownloadMenu(new RadialMenuItem.RadialMenuItemClickListener() {
            @Override
            public void execute() {
                DownloadPinIntentService_.intent(getContext()).downloadPin(pin.download_link).start();
                jaldariaMenu.dismiss();
            }
        });
        jaldariaMenu.setRepinMenu(new RadialMenuItem.RadialMenuItemClickListener() {
            @Override
            public void execute() {
                RepinActivity_.intent(getContext()).pinId(pin.id).pinTitle(pin.title).start();
                jaldariaMenu.dismiss();
            }
        });
        jaldariaMenu.show(grid);
    }

    @UiThread
    public void showMenuForPinData(final long pinId, boolean isPinLiked, final String pinFullLink, final String pinTitle, final String pinFullImageLink) {
        if (app.isLoggedWithToast()) {
            jaldariaMenu.setLikeMenu(isPinLiked, new RadialMenuItem.RadialMenuItemClickListener() {
                @Override
                public void execute() {
                    likePinRequest(pinId);
                }
            });
            jaldariaMenu.setShareMenu(new RadialMenuItem.RadialMenuItemClickListener() {
                @Override
                public void execute() {
                    ZApplication.openShareText(app.getString(R.string.share_text_format, pinFullLink), getContext());
                    jaldariaMenu.dismiss();
                }
            });
            jaldariaMenu.setDownloadMenu(new RadialMenuItem.RadialMenuItemClickListener() {
                @Override
                public void execute() {
                    DownloadPinIntentService_.intent(getContext()).downloadPin(pinFullImageLink).start();
                    jaldariaMenu.dismiss();
                }
            });
            jaldariaMenu.setRepinMenu(new RadialMenuItem.RadialMenuItemClickListener() {
                @Override
                public void execute() {
                    RepinActivity_.intent(getContext()).pinId(pinId).pinTitle(pinTitle).start();
                    jaldariaMenu.dismiss();
                }
            });
            jaldariaMenu.show(grid);
        }
    }

    @UiThread
    protected void updateMenuAndSendCallback(final long pinId, boolean isPinLiked) {
        // Rebinds the like item with the new state so the open menu shows it and the next press
        // toggles from there.
        jaldariaMenu.setLikeMenu(isPinLiked, new RadialMenuItem.RadialMenuItemClickListener() {
            @Override
            public void execute() {
                likePinRequest(pinId);
            }
        });
        if (hasCallback()) {
            pinActionListener.pinOutOfListLiked(isPinLiked);
        }
    }

    @UiThread
    protected void updateLikedPinFromList(final PinListModel pinListModel, final int position) {
        // The model was already changed on the background thread; this redraws its row and rebinds
        // the like item.
        pinsAdapter.updatePin(pinListModel, position);
        jaldariaMenu.setLikeMenu(pinListModel.liked, new RadialMenuItem.RadialMenuItemClickListener() {
            @Override
            public void execute() {
                likePinFromListRequest(pinListModel, position);
            }
        });
    }

    /**
     * Logs and returns false when init has not set a listener, so callers skip the callback
     * instead of failing.
     */
    private boolean hasCallback() {
        if (pinActionListener == null) {
            Logger.e("PinActionListener == null. Set it firstly");
            return false;
        }
        return true;
    }

    //actions
    @UiThread
    public void finishFirstPage(List<PinListModel> pinListModels) {
        pinsAdapter.add(pinListModels);
        super.finishFirstPage();
    }

    @UiThread
    public void addPins(List<PinListModel> pinListModels) {
        pinsAdapter.add(pinListModels);
    }

    @UiThread
    public void deletePinFromList(long pinId) {
        pinsAdapter.removePin(pinId);
        // Removing the last pin switches the grid to the empty message.
        if (pinsAdapter.getCount() == 0) {
            showCommonEmptyError();
        }
    }

    @UiThread
    public void renamePinFromList(long pinId, String newName) {
        pinsAdapter.renamePin(pinId, newName);
    }

    @UiThread
    public void likePinFromList(long pinId, boolean isLiked) {
        pinsAdapter.likePin(pinId, isLiked);
    }


    // HTTP
    @Background
    protected void likePinFromListRequest(PinListModel pinListModel, int position) {
        // Each check shows its own toast on failure, and then no request is sent.
        if (app.isOnlineWithToast() && app.isLoggedWithToast()) {
            try {
                PinLikeResponse response =  app.getServer().likePin(pinListModel.id);

                // The liked flag changes only when the server states liked or unliked; a success
                // with neither still redraws the row unchanged.
                if (response.isSuccess()) {
                    if (response.isLiked()) {
                        pinListModel.liked = true;
                    } else if (response.isUnLiked()) {
                        pinListModel.liked = false;
                    }
                    updateLikedPinFromList(pinListModel, position);
                } else {
                    app.getToaster().showMessage(response.getError());
                }
            } catch (RetrofitError e) {
                Logger.e(e, "like pin error");
                app.getToaster().showCommonError();
            }
        }
    }

    @Background
    public void likePinRequest(long pinId) {
        if (app.isOnlineWithToast() && app.isLoggedWithToast()) {
            try {
                PinLikeResponse response =  app.getServer().likePin(pinId);

                // A success with neither state leaves the menu as it is and does not call the
                // listener.
                if (response.isSuccess()) {
                    if (response.isLiked()) {
                        updateMenuAndSendCallback(pinId, true);
                    } else if (response.isUnLiked()) {
                        updateMenuAndSendCallback(pinId, false);
                    }
                } else {
                    app.getToaster().showMessage(response.getError());
                }
            } catch (RetrofitError e) {
                Logger.e(e, "like pin error");
                app.getToaster().showCommonError();
            }
        }
    }

    @Background
    public void deletePinRequest(String url, long id) {
        if (app.isOnlineWithToast() && app.isLoggedWithToast()) {
            try {
                PinDeleteResponse response =  app.getServer().deletePin(url);

                if (response.isSuccess()) {
                    if (hasCallback()) {
                        pinActionListener.pinDeleted(id);
                    }
                } else {
                    app.getToaster().showMessage(response.getError());
                }
            } catch (RetrofitError e) {
                Logger.e(e, "delete pin error");
                app.getToaster().showCommonError();
            }
        }
    }

    /**
     * A pin id of PinAction.WRONG_ID means the result carries no pin, so nothing is changed. An
     * edit also needs a non-empty title. Each called method posts to the UI thread itself.
     */
    public void handleOnActivityResult(Intent data) {
        // Reads the action and its pin data from the returned intent; null when the intent carries
        // none, and then nothing changes.
        PinAction pinAction = PinAction.findAction(data);

        if (pinAction != null) {
            switch (pinAction) {
                case EDIT:
                    if (pinAction.getPinId() != PinAction.WRONG_ID && !TextUtils.isEmpty(pinAction.getPinTitle())) {
                        renamePinFromList(pinAction.getPinId(), pinAction.getPinTitle());
                    }
                    break;
                case DELETE:
                    if (pinAction.getPinId() != PinAction.WRONG_ID) {
                        deletePinFromList(pinAction.getPinId());
                    }
                    break;
                case LIKE:
                    if (pinAction.getPinId() != PinAction.WRONG_ID) {
                        likePinFromList(pinAction.getPinId(), pinAction.getIsPinLiked());
                    }
                    break;
            }
        }
    }
}

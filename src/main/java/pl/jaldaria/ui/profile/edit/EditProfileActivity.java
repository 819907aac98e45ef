/*
 * Loads the signed-in user's editable profile fields, lets the user change them and saves them.
 * start and the retry button both go through loadProfile, which checks connectivity and starts
 * loadFields in the background. showFields then fills the four fields or shows an error with
 * retry. save sends the current texts in the background, and finishSaving either returns bio and
 * location to the caller and closes, or shows the error and hides the progress again.
 */
package pl.jaldaria.ui.profile.edit;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;

import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.profile.edit.EditProfileResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.system.widget.CMLayout;
import pl.jaldaria.ui.main.creator.CreatorActivity_;
import pl.jaldaria.ui.profile.actions.ProfileAction;

import retrofit.RetrofitError;

/**
 * Edits the signed-in user's location, websites and bio, and returns the new bio and location.
 * The avatar is changed through CreatorActivity, which broadcasts the new one itself.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_edit_profile)
public class EditProfileActivity extends BackAnalyticsAdsActivity implements View.OnClickListener {

    @ViewById(R.id.content_manager_ll)
    protected CMLayout cmLayout;
    @ViewById(R.id.content_view)
    protected View content;
    @ViewById(R.id.location_et)
    protected EditText locationEt;
    @ViewById(R.id.www_main_et)
    protected EditText wwwMainEt;
    @ViewById(R.id.www_fb_et)
    protected EditText wwwFbEt;
    @ViewById(R.id.about_et)
    protected EditText aboutEt;

    @App
    protected ZApplication app;

    @AfterViews
    void start() {
        cmLayout.setContent(content);
        loadProfile();
    }

    /**
     * Also the retry button's action.
     */
    @Override
    public void onClick(View v) {
        loadProfile();
    }

    private void loadProfile() {
        // Progress is shown before the connectivity check, so in either branch the error view or
        // the loaded form replaces it.
        cmLayout.showProgressBar();
        // isOnline rather than isOnlineWithToast: being offline is reported in the screen's own
        // error view instead of a toast.
        if (app.isOnline()) {
            loadFields();
        } else {
            cmLayout.showErrorWithButton(getString(R.string.alert_connection_problems), this);
        }
    }

    @Background
    void loadFields() {
        EditProfileResponse response = null;
        try {
            // A RetrofitError leaves response null, which showFields turns into the retry view.
            response = app.getServer().getProfileInfoForEdit();
        } catch (RetrofitError e) {
            Logger.e(e, "loading profile error");
        }
        showFields(response);
    }

    @UiThread
    void showFields(EditProfileResponse response) {
        // Guards against a missing response and missing fields, but takes each of the four entries
        // as present once fields is.
        if (response != null && response.fields != null) {
            locationEt.setText(response.fields.location.value);
            wwwMainEt.setText(response.fields.www_main.value);
            wwwFbEt.setText(response.fields.www_fb.value);
            aboutEt.setText(response.fields.about.value);
            cmLayout.hideProgressBar();
        } else {
            cmLayout.showCommonErrorWithButton(this);
        }
    }

    @Click(R.id.change_avatar_btn)
    void changeAvatar() {
        // Started without asking for a result, since this screen does not get the new avatar back.
        CreatorActivity_.intent(this).changeAvatar(true).start();
    }

    @Click(R.id.save_btn)
    void save() {
        if (app.isOnlineWithToast()) {
            // On success the screen finishes, so the progress bar is hidden only on failure.
            cmLayout.showProgressBar();
            // The texts are read on the UI thread and passed as values, so the background method
            // never touches the views.
            saveFields(locationEt.getText().toString(), wwwMainEt.getText().toString(),
                    wwwFbEt.getText().toString(), aboutEt.getText().toString());
        }
    }

    @Background
    void saveFields(String location, String wwwMain, String wwwFb, String about) {
        EditProfileResponse response = null;
        try {
            response = app.getServer().editProfile(location, wwwMain, wwwFb, about);
        } catch (RetrofitError e) {
            Logger.e(e, "saving profile error");
        }
        // about and location are passed along, so the result carries exactly what was sent.
        finishSaving(response, about, location);
    }

    @UiThread
    void finishSaving(EditProfileResponse response, String bio, String location) {
        if (response != null) {
            if (response.isSuccess()) {
                app.getToaster().showMessage(R.string.profile_saved);
                // The caller receives bio and location through ProfileAction.getEditResult; the
                // websites are saved but not returned.
                setResult(RESULT_OK, ProfileAction.getEditResult(bio, location));
                finish();
                return;
            }
            app.getToaster().showMessage(response.getError());
        } else {
            app.getToaster().showCommonError();
        }
        // Reached after a refused save or a network failure, with the typed values left in place
        // for another try.
        cmLayout.hideProgressBar();
    }

    @Override
    protected String getScreenName() {
        return "Edycja profilu";
    }
}

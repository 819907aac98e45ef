/*
 * Runs the second registration step, where the user picks Facebook, email or NK. It needs at least
 * five chosen pin ids from step one, or it shows a message and closes. For Facebook, the click
 * shows a dialog and starts a fresh login. The result arrives in onActivityResult and is forwarded
 * to the callback manager. Its success callback runs loginViaFacebook on a background thread,
 * which posts the server response to handleResponse on the UI thread. That either logs the user in
 * and opens the main screen or opens step three. Email opens step three directly, and NK starts
 * the NK login screen for a result.
 */
package pl.jaldaria.ui.auth.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;

import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.system.gcm.GCMBean;
import pl.jaldaria.ui.auth.login.NKLoginActivity;
import pl.jaldaria.ui.auth.login.NKLoginActivity_;
import pl.jaldaria.ui.main.MainActivity_;

import retrofit.RetrofitError;

@EActivity(R.layout.register_step_2_fragment)
@SuppressLint("Registered")
public class RegisterStep2Activity
        extends BackAnalyticsAdsActivity
{
   /**
    * Request code for the NK login screen. afterNkRegistration is bound to this same value, so the
    * two must stay equal.
    */
   public static final int NK_REGISTER_REQUEST = 1965;
   @Extra
   ArrayList<Long> chosenIds;
   @App
   ZApplication app;
   @StringRes(R.string.dialog_loader_please_wait)
   String waitText;
   @Bean
   protected GCMBean gcmBean;
   /**
    * pDialog and callbackManager are created only in start() when enough ids arrived. The click,
    * dialog and result handlers below use them without a null check.
    */
   private ProgressDialog pDialog;
   private CallbackManager callbackManager;
   /**
    * Builds a new list on each call, asking Facebook only for the email read permission.
    */
   private static List<String> getFacebookPermissions()
   {
      List<String> permList = new ArrayList<String>();
      permList.add("email");
      return permList;
   }

   @AfterViews
   protected void start()
   {
      // Five is the minimum number of pins; step three repeats the same check. chosenIds is null
      // when the activity is started without the extra.
      if (chosenIds != null && chosenIds.size() >= 5)
      {
         pDialog = new ProgressDialog(this);
         pDialog.setIndeterminate(false);
         pDialog.setCancelable(false);
         callbackManager = CallbackManager.Factory.create();
         // Registered once per activity instance. Facebook delivers its outcome through
         // onActivityResult, which hands it to this callback manager.
         LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
         {

            @Override
            public void onSuccess(LoginResult loginResult)
            {
               String accessToken = loginResult.getAccessToken().getToken();
               // An empty token counts as a failure: a common error is shown and the dialog
               // closed, without calling the server.
               if (!TextUtils.isEmpty(accessToken))
                  loginViaFacebook(accessToken);
               else
               {
                  app.getToaster().showCommonError();
                  hideProgressDialog();
               }
            }

            @Override
            public void onCancel()
            {
               Logger.e("onCancel");
               hideProgressDialog();
            }

            @Override
            public void onError(FacebookException e)
            {
               Logger.e(e, "facebook callback error");
               hideProgressDialog();
            }
         });
      }
      else
      {
         app.getToaster().showMessage(R.string.choose_pins_for_registration);
         finish();
      }
   }

   @UiThread
   protected void showProgressDialog(String message)
   {
      // Dismissing before showing lets a second call, first from the click and then from
      // loginViaFacebook, swap the message on an already visible dialog. @UiThread posts calls
      // from the background thread to the main thread.
      if (pDialog.isShowing())
         pDialog.dismiss();
      pDialog.setMessage(message);
      pDialog.show();
   }

   @UiThread
   protected void hideProgressDialog()
   {
      if (pDialog.isShowing())
         pDialog.dismiss();
   }

   @Click
   void facebook_register()
   {
      showProgressDialog(waitText);
      // Logging out first clears the current Facebook session, so the login flow always asks
      // again.
      LoginManager.getInstance().logOut();
      LoginManager.getInstance().logInWithReadPermissions(this, getFacebookPermissions());
   }

   @Background
   void loginViaFacebook(String accessToken)
   {
      showProgressDialog(waitText);
      LoginResponse loginResponse = null;
      try
      {
         // A RetrofitError leaves loginResponse null, and handleResponse turns that into a common
         // error message.
         loginResponse = app.getServer().loginViaFacebook(accessToken);
      }
      catch (RetrofitError retrofitError)
      {
         Crashlytics.logException(retrofitError);
         Logger.e(retrofitError, "login via facebook error");
      }
      handleResponse(loginResponse, accessToken);
   }

   @UiThread
   void handleResponse(LoginResponse response, String accessToken)
   {
      if (response != null)
      {
         // On success the dialog stays up until startMainWithRefresh hides it.
         if (response.isSuccess())
         {
            app.getUser().loginUser(response);
            gcmBean.registerGCM();
            startMainWithRefresh();
         }
         else if (response.needRegister())
         {
            hideProgressDialog();
            startStep3(RegisterStep3Activity.Type.FB, accessToken);
         }
         else
            hideProgressDialog();
      }
      else
      {
         hideProgressDialog();
         app.getToaster().showCommonError();
      }
   }

   /**
    * The type decides which register call step three makes. accessToken is null for MAIL and
    * carries the Facebook token or NK data otherwise.
    */
   private void startStep3(RegisterStep3Activity.Type type, String accessToken)
   {
      RegisterStep3Activity_
              .intent(this)
              .chosenIds(chosenIds)
              .socialAccessCode(accessToken)
              .type(type).start();
   }

   @Click
   void email_register()
   {
      startStep3(RegisterStep3Activity.Type.MAIL, null);
   }

   @Click
   void nk_register()
   {
      NKLoginActivity_.intent(this).registering(true).startForResult(NK_REGISTER_REQUEST);
   }

   @Override
   protected String getScreenName()
   {
      return "Rejestracja wyb\u00f3r(mail,face,nk";
   }

   @OnActivityResult(NK_REGISTER_REQUEST)
   protected void afterNkRegistration(int resultCode, Intent intent)
   {
      // RESULT_OK carries NK data into step 3. USER_ALREADY_REGISTERED goes straight to the main
      // screen, and any other code is ignored.
      switch (resultCode)
      {
         case Activity.RESULT_OK:
            // The NK data read from the result intent becomes the socialAccessCode of step three.
            startStep3(RegisterStep3Activity.Type.NK, NKLoginActivity_.getNkDataFromIntent(intent));
            break;
         case NKLoginActivity.USER_ALREADY_REGISTERED:
            startMainWithRefresh();
            break;
         case Activity.RESULT_CANCELED:
            break;
      }
   }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Every result goes to super first. Only results carrying data are forwarded to the Facebook
      // callback manager.
      super.onActivityResult(requestCode, resultCode, data);
      if (data != null)
         callbackManager.onActivityResult(requestCode, resultCode, data);
   }

   @UiThread
   protected void startMainWithRefresh()
   {
      hideProgressDialog();
      // NEW_TASK with CLEAR_TOP starts the main screen and clears activities above it from the
      // task.
      MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
   }

}

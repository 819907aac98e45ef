/*
 * Runs the final registration step. It collects a login and password, plus an email for the MAIL
 * type, and sends one of three register calls chosen by type. On success the user is logged in and
 * the boards for the chosen pins are followed. Then the GCM registration runs and the main screen
 * opens. It needs at least five pin ids, and for FB or NK a non-empty social access code, or it
 * shows a message and closes. Server calls run in the background, and their results are handled on
 * the UI thread.
 */
package pl.jaldaria.ui.auth.register;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.activity.BackAnalyticsAdsActivity;
import pl.jaldaria.system.gcm.GCMBean;
import pl.jaldaria.ui.browser.BrowserActivity_;
import pl.jaldaria.ui.main.MainActivity_;

import retrofit.RetrofitError;

@EActivity(R.layout.register_step_3_fragment)
@SuppressLint("Registered")
public class RegisterStep3Activity
        extends BackAnalyticsAdsActivity
{

   @ViewById
   TextView navigation_lbl_tv;

   /**
    * Defaults to MAIL when the intent carries no type extra.
    */
   @Extra
   Type type = Type.MAIL;

   @Extra
   String socialAccessCode;

   @ViewById
   EditText mail_et, password_et, login_et;

   @Extra
   ArrayList<Long> chosenIds;

   @App
   ZApplication app;
   @Bean
   GCMBean gcmBean;
   private ProgressDialog pDialog;

   @AfterViews
   void start()
   {
      if (chosenIds != null && chosenIds.size() >= 5)
      {
         // Social types can't register without the token or data handed over by step two.
         if (type == Type.MAIL || !TextUtils.isEmpty(socialAccessCode))
         {
            // The dialog is created only on this path; both finish() branches leave pDialog null.
            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            switch (type)
            {
               case MAIL:
                  navigation_lbl_tv.setText(R.string.registration_step3_mail_lbl);
                  break;
               default:
                  // Only the MAIL request sends an email, so the field is hidden for FB and NK.
                  mail_et.setVisibility(View.GONE);
                  navigation_lbl_tv.setText(R.string.registration_step3_social_lbl);
                  break;
            }
         }
         else
         {
            app.getToaster().showCommonError();
            finish();
         }
      }
      else
      {
         app.getToaster().showMessage(R.string.choose_pins_for_registration);
         finish();
      }
   }

   @Click
   void regular_link()
   {
      BrowserActivity_.intent(this).mUrl("http://service.example/regulamin.html?hideAndroidBar=1").start();
   }

   @Click
   void register_btn()
   {
      String login = login_et.getText().toString();
      String password = password_et.getText().toString();
      // Login and password are checked before the email. For example, login "a" with an empty
      // password shows the empty-fields message and sends nothing.
      if (TextUtils.isEmpty(password) || TextUtils.isEmpty(login))
         app.getToaster().showMessage(R.string.dialog_empty_fields);
      else if (type == Type.MAIL)
      {
         String email = mail_et.getText().toString();
         if (!TextUtils.isEmpty(email))
            sendRegisterRequest(email, login, password);
         else
            app.getToaster().showMessage(R.string.dialog_empty_fields);
      }
      else
         sendRegisterRequest(null, login, password);
   }

   @Background
   void sendRegisterRequest(String email, String login, String password)
   {
      showProgressDialog(getString(R.string.registration_lbl));
      LoginResponse loginResponse = null;
      try
      {
         // All three types are covered, so loginResponse stays null only when a RetrofitError is
         // thrown.
         switch (type)
         {
            case MAIL:
               loginResponse = app.getServer().registerViaEmail(email, login, password, 1);
               break;
            case NK:
               loginResponse = app.getServer().registerViaNk(socialAccessCode, login, password);
               break;
            case FB:
               loginResponse = app.getServer().registerViaFacebook(socialAccessCode, login, password);
               break;
         }
      }
      catch (RetrofitError retrofitError)
      {
         Crashlytics.logException(retrofitError);
         Logger.e(retrofitError, "register request error");
      }
      handleResponse(loginResponse);
   }

   @UiThread
   void handleResponse(LoginResponse response)
   {
      if (response != null)
      {
         if (response.isSuccess())
         {
            app.getUser().loginUser(response);
            // The dialog stays open here; startMainWithRefresh closes it after the follow request.
            followPopularBoards();
         }
         else
         {
            // Known statuses "0" and "ban" get fixed messages; any other failure shows the
            // server's own error text.
            if (response.getStatus().equals("0"))
               app.getToaster().showMessage(R.string.alert_wrong_data);
            else if (response.getStatus().equals("ban"))
               app.getToaster().showMessage(R.string.alert_banned_user);
            else
               app.getToaster().showMessage(response.getError());
            hideProgressDialog();
         }
      }
      else
      {
         hideProgressDialog();
         app.getToaster().showCommonError();
      }
   }

   @Background
   void followPopularBoards()
   {
      StringBuilder builder = new StringBuilder();
      // Joins the ids with commas and no trailing comma. For example, [3, 7, 12] becomes "3,7,12".
      for (int i = 0; i < chosenIds.size(); i++)
      {
         builder.append(chosenIds.get(i));
         if (i < chosenIds.size() - 1)
            builder.append(",");
      }
      try
      {
         app.getServer().followPopularBoardsByPins(builder.toString());
      }
      catch (RetrofitError retrofitError)
      {
         Crashlytics.logException(retrofitError);
         Logger.e(retrofitError, "follow popular boards error");
      }
      gcmBean.registerGCM();
      startMainWithRefresh();
   }

   @Override
   protected String getScreenName()
   {
      String s;
      // The default branch is needed so that s is definitely assigned, since Java does not treat a
      // switch over all enum values as complete.
      switch (type)
      {

         case MAIL:
            s = "Rejestracja podanie hasla, email i logina";
            break;
         case NK:
            s = "Rejestracja prez NK podanie hasla i logina";
            break;
         case FB:
            s = "Rejestracja przez FB podanie hasla i logina";
            break;
         default:
            s = "Rejestracja krok 3";
            break;
      }
      return s;
   }

   @UiThread
   protected void startMainWithRefresh()
   {
      hideProgressDialog();
      MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
   }

   @UiThread
   protected void showProgressDialog(String message)
   {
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

   /**
    * Chooses both the register call and the screen setup; the value arrives through the type
    * extra.
    */
   public static enum Type
   {
      MAIL, FB, NK
   }
}

/*
 * Singleton holder for JaldariaServerClient. getInstance_ builds one instance on its first call
 * from the application context, then init_ injects the UserManager singleton into the user field.
 */
package pl.jaldaria.server;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.jaldaria.system.auth.UserManager_;

public final class JaldariaServerClient_
        extends JaldariaServerClient
{

    private Context context_;
    private static JaldariaServerClient_ instance_;

    private JaldariaServerClient_(Context context)
    {
        context_ = context;
    }

    public static JaldariaServerClient_ getInstance_(Context context)
    {
        if (instance_ == null)
        {
            // The active view-change notifier is swapped for null while the bean is built and
            // restored afterwards, so construction does not depend on whichever notifier was
            // active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the caller's context, so the singleton
            // does not hold on to a short-lived Activity.
            instance_ = new JaldariaServerClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_()
    {
        user = UserManager_.getInstance_(context_);
    }

}

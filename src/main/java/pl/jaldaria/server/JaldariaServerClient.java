/*
 * Builds the Retrofit service for the Jaldaria server and hands it out, attaching the logged-in
 * user's stored credentials to requests. getInstance builds the RestAdapter on its first call and
 * caches the service in a static field. The request interceptor reads auth preferences through the
 * injected UserManager as requests are made. Two helpers strip the site prefix from pin and board
 * URLs.
 */
package pl.jaldaria.server;

import android.text.TextUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import pl.jaldaria.api.JaldariaInterceptor;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.system.auth.UserManager;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

@EBean(scope = EBean.Scope.Singleton)
public class JaldariaServerClient
{
    @Bean protected UserManager user;

    /**
     * Static, so every JaldariaServerClient shares the one cached service; once set, it is never
     * cleared.
     */
    private static JaldariaServer jaldariaServer;

    public JaldariaServer getInstance()
    {
        // The adapter is built only on the first call, so the interceptor below keeps using the
        // user field of the instance that made that call.
        if (jaldariaServer == null)
        {
            final RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://jaldaria.pl")
                    .setRequestInterceptor(new JaldariaInterceptor()
                    {
                        @Override
                        protected void interceptAuth(RequestInterceptor.RequestFacade request)
                        {
                            // Auth params are added only for a logged-in user. Each of date,
                            // password, login and checksum is added only when its stored value is
                            // non-empty, so a missing preference drops that parameter rather than
                            // sending it blank.
                            if (user.isLogged())
                            {
                                String value = user.getAuthPref().u_login_date().getOr(null);
                                if (!TextUtils.isEmpty(value))
                                    AuthParam.DATE.addToRequest(request, value);
                                
                                value = user.getAuthPref().u_password().getOr(null);
                                if (!TextUtils.isEmpty(value))
                                    AuthParam.PASSWORD.addToRequest(request, value);

                                value = user.getAuthPref().username().getOr(null);
                                if (!TextUtils.isEmpty(value))
                                    AuthParam.LOGIN.addToRequest(request, value);

                                value = user.getAuthPref().u_login_checksum().getOr(null);
                                if (!TextUtils.isEmpty(value))
                                    AuthParam.CHECKSUM.addToRequest(request, value);
                            }
                        }
                    }).build();

            // Request and response logging is switched off for this adapter.
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);

            jaldariaServer = restAdapter.create(JaldariaServer.class);
        }

        return jaldariaServer;
    }

    public UserManager getUser()
    {
        return user;
    }

    public String getPinDetailUrl(String fullPinUrl)
    {
        return !TextUtils.isEmpty(fullPinUrl) ? fullPinUrl.replaceFirst("http://jaldaria.pl/p/", "") : null;
    }

    public String getBoardUrl(String fullBoardUrl)
    {
        return !TextUtils.isEmpty(fullBoardUrl) ? fullBoardUrl.replaceFirst("http://jaldaria.pl", "") : null;
    }
}

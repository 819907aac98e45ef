package pl.jaldaria.api;

import retrofit.RequestInterceptor;

/**
 * Adds the auth params of the logged user to every request; subclasses fill them in interceptAuth.
 */
public abstract class JaldariaInterceptor implements RequestInterceptor {

    /**
     * Query params under the names that LoginResponse's auth_params carry.
     */
    protected enum AuthParam {
        DATE("u_login_date"), PASSWORD("u_password"), LOGIN("u_login"), CHECKSUM("u_login_checksum");

        private final String name;

        AuthParam(String name) {
            this.name = name;
        }

        public void addToRequest(RequestFacade request, String value) {
            request.addQueryParam(name, value);
        }
    }

    @Override
    public void intercept(RequestFacade request) {
        interceptAuth(request);
    }

    protected abstract void interceptAuth(RequestFacade request);
}

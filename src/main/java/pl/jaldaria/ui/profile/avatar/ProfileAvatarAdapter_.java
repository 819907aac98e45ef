/*
 * Fills the injected fields: the constructor and rebind store the given context, and init_ sets
 * app from the application singleton and context from that stored value. getInstance_ builds a new
 * instance on every call.
 */
package pl.jaldaria.ui.profile.avatar;

import android.content.Context;

import pl.jaldaria.system.app.ZApplication_;

public final class ProfileAvatarAdapter_
    extends ProfileAvatarAdapter
{

    private Context context_;

    private ProfileAvatarAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ProfileAvatarAdapter_ getInstance_(Context context) {
        return new ProfileAvatarAdapter_(context);
    }

    private void init_() {
        app = ZApplication_.getInstance();
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

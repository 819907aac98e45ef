/*
 * Concrete adapter that records the given context and fills the application field from the
 * application's static instance, both when created and on rebind.
 */
package pl.jaldaria.ui.auth.register.list;

import android.content.Context;

import pl.jaldaria.system.app.ZApplication_;

public final class RegAdapter_
    extends RegAdapter
{

    private Context context_;

    private RegAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static RegAdapter_ getInstance_(Context context) {
        return new RegAdapter_(context);
    }

    private void init_() {
        app = ZApplication_.getInstance();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Adapter subclass that keeps a Context. getInstance_ returns a new adapter on each call, and
 * rebind replaces the stored context.
 */
package pl.jaldaria.ui.pin.list;

import android.content.Context;

public final class PinsAdapter_ extends PinsAdapter {
    private Context context_;

    private PinsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PinsAdapter_ getInstance_(Context context) {
        return new PinsAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Subclass with a private constructor, reached through getInstance_, that keeps the given Context;
 * rebind replaces that Context, and init_ has no setup steps.
 */
package pl.jaldaria.ui.board.list;

import android.content.Context;

public final class BoardsAdapter_
    extends BoardsAdapter
{

    private Context context_;

    private BoardsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static BoardsAdapter_ getInstance_(Context context) {
        return new BoardsAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

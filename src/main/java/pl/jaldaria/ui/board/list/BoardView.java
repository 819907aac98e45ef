/*
 * A vertical list cell that shows a board's title and up to nine pin thumbnails. bind sets the
 * title from HTML and shows a block icon when the board is hidden. It then walks the image views
 * in order: each view with a matching thumb gets a Picasso load, and the others are reset to the
 * empty-pin picture. The @App and view fields are filled by BoardView_, so bind needs an instance
 * built through it after its layout is inflated.
 */
package pl.jaldaria.ui.board.list;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;

@EViewGroup(R.layout.view_board)
public class BoardView extends LinearLayout {

    @App
    protected ZApplication app;

    @ViewById(R.id.board_title_tv)
    protected TextView titleTv;

    @ViewsById({ R.id.board_pin1_iv, R.id.board_pin2_iv, R.id.board_pin3_iv,
            R.id.board_pin4_iv, R.id.board_pin5_iv, R.id.board_pin6_iv,
            R.id.board_pin7_iv, R.id.board_pin8_iv, R.id.board_pin9_iv })
    protected List<ImageView> pinIvs;

    public BoardView(Context context) {
        super(context);
        init();
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.pin_element_bg);
    }

    public void bind(BoardListModel board) {
        // Html.fromHtml renders markup and entities in the title, so for example "&amp;" shows as
        // "&".
        titleTv.setText(Html.fromHtml(board.title));
        if (board.hidden) {
            // Both branches set the drawables so that a cell reused from a hidden board loses the
            // block icon.
            titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.block, 0, 0, 0);
        } else {
            titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // pinIvs.size() bounds the loop, so extra thumbs are ignored: 12 thumbs fill the nine
        // views, while 3 thumbs fill views 0 to 2 and reset views 3 to 8.
        for (int i = 0; i < pinIvs.size(); i++) {
            if (i < board.pinsThumbs.length) {
                // The placeholder and the error image are both the empty-pin picture, so a slow or
                // failed load looks the same as a missing pin.
                app.getPicasso()
                        .load(board.pinsThumbs[i])
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.board_empty_pin)
                        .error(R.drawable.board_empty_pin)
                        .into(pinIvs.get(i));
            } else {
                // A load still pending from the board this reused cell showed before is cancelled.
                app.getPicasso().cancelRequest(pinIvs.get(i));
                // Without this reset the view would keep the previous board's thumbnail.
                pinIvs.get(i).setImageResource(R.drawable.board_empty_pin);
            }
        }
    }

}

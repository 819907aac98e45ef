/*
 * A vertical list cell that shows a board's title, its cover image and up to five pin thumbnails.
 * bind works like the plain board cell but adds one Picasso load of cover_file into the cover view
 * before the pin loop. Its fields are filled by BoardWithCoverView_, so bind needs an instance
 * built through that class after inflation.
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

@EViewGroup(R.layout.view_board_with_cover)
public class BoardWithCoverView extends LinearLayout {

    @App
    protected ZApplication app;

    @ViewById(R.id.board_title_tv)
    protected TextView titleTv;

    @ViewById(R.id.board_cover_iv)
    protected ImageView coverIv;

    @ViewsById({ R.id.board_pin1_iv, R.id.board_pin2_iv, R.id.board_pin3_iv, R.id.board_pin4_iv,
            R.id.board_pin5_iv })
    protected List<ImageView> pinIvs;

    public BoardWithCoverView(Context context) {
        super(context);
        init();
    }

    public BoardWithCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.pin_element_bg);
    }

    public void bind(BoardListModel board) {
        titleTv.setText(Html.fromHtml(board.title));
        // The icon is set or cleared on every bind because the cell may have shown a hidden board
        // before.
        if (board.hidden) {
            titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.block, 0, 0, 0);
        } else {
            titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Loading into coverIv replaces any request still pending on it from an earlier bind, and
        // the empty-pin picture shows while loading or on failure.
        app.getPicasso()
                .load(board.cover_file)
                .fit()
                .centerInside()
                .placeholder(R.drawable.board_empty_pin)
                .error(R.drawable.board_empty_pin)
                .into(coverIv);
        // There are only five pin views here: with 8 thumbs, views 0 to 4 load thumbs 0 to 4 and
        // the rest are ignored, while with 2 thumbs, views 2 to 4 are reset.
        for (int i = 0; i < pinIvs.size(); i++) {
            if (i < board.pinsThumbs.length) {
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
                // The reset keeps the old board's thumbnail from staying visible.
                pinIvs.get(i).setImageResource(R.drawable.board_empty_pin);
            }
        }
    }

}

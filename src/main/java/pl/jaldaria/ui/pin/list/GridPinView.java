/*
 * Grid cell for one pin, showing a pin image view, its title and four counters. The annotated
 * fields are filled by GridPinView_ after inflation, so bind works only once inflation has run.
 */
package pl.jaldaria.ui.pin.list;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.ui.pin.view.PinView;

@EViewGroup(R.layout.view_grid_pin)
public class GridPinView extends LinearLayout {
    @ViewById(R.id.pin_view)
    protected PinView pinView;

    @ViewById(R.id.title_tv)
    protected TextView title_tv;

    @ViewById
    protected TextView pin_likes_tv;

    @ViewById
    protected TextView pin_comments_tv;

    @ViewById
    protected TextView pin_repin_tv;

    @ViewById
    protected TextView pin_view_tv;

    public GridPinView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public GridPinView(Context context) {
        super(context);
        init();
    }

    /**
     * Called by both constructors, so cells built in code and cells inflated from a layout get the
     * same vertical orientation and background.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.pin_element_bg);
    }

    /**
     * The parity flag goes on to pinView. The title is HTML-decoded, and the counts are shown as
     * the preformatted strings PinListModel built, such as "1k".
     */
    public void bind(boolean isEven, PinListModel pin) {
        pinView.bindPinList(isEven, pin);

        title_tv.setText(Html.fromHtml(pin.title));

        pin_likes_tv.setText(pin.likes_amount);
        pin_comments_tv.setText(pin.comments_amount);
        pin_repin_tv.setText(pin.repins_amount);
        pin_view_tv.setText(pin.views_amount);
    }
}

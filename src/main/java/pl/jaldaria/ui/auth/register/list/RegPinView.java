/*
 * Grid cell that shows one registration pin as a padded frame around a PinImageView. The image's
 * background stripe alternates by row, and the frame's own background marks selection.
 */
package pl.jaldaria.ui.auth.register.list;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.ui.pin.view.PinImageView;

@EViewGroup(R.layout.view_reg_pin)
public class RegPinView extends FrameLayout {

    @ViewById(R.id.pin_iv)
    protected PinImageView pinImageView;
    @DimensionPixelSizeRes(R.dimen.chooser_padding)
    protected int padding;
    @ColorRes(R.color.list_gray)
    protected int grayColor;
    @ColorRes(R.color.list_green)
    protected int greenColor;
    @ColorRes(R.color.pressed_example)
    protected int selectedColor;

    public RegPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegPinView(Context context) {
        super(context);
        init();
    }

    private void init() {
        padding = getResources().getDimensionPixelSize(R.dimen.chooser_padding);
        // Equal padding on all four sides leaves a border where the frame's background shows
        // around the image.
        setPadding(padding, padding, padding, padding);
    }

    /**
     * isEven picks the image's stripe colour. Selection colours this frame behind the image, and
     * unselected pins show a transparent frame.
     */
    public void bind(boolean isEven, RegPin regPin) {
        pinImageView.setBackgroundColor(isEven ? greenColor : grayColor);
        setBackgroundColor(regPin.selected ? selectedColor : Color.TRANSPARENT);
        // Recycled views are fully reset here, because both backgrounds and the image are
        // reassigned on every bind.
        pinImageView.bindTo(regPin.imageUrl, regPin.ratio);
    }

}

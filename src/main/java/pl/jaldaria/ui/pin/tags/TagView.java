/*
 * Draws one tag as a clickable horizontal chip meant for a FlowLayout, with equal margins on every
 * side. bind chooses the chip colour from whether the tag names a user, renders the name as HTML,
 * and shows the remove button only to the tag's creator.
 */
package pl.jaldaria.ui.pin.tags;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wefika.flowlayout.FlowLayout;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.pin.tags.models.TagModel;

@EViewGroup(R.layout.view_tag)
public class TagView extends LinearLayout {
    @App
    protected ZApplication app;

    @ViewById(R.id.tag_tv)
    protected TextView tagTv;

    @ViewById(R.id.tag_rm_btn)
    protected View tagRmBtn;

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Applied directly as a pixel value to all four margins, with no density scaling.
     */
    public static final int TAG_MARGIN = 10;

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setClickable(true);
        setBackgroundResource(R.drawable.selectable_pink_btn);
        setGravity(Gravity.CENTER_VERTICAL);

        // The params are FlowLayout ones, so the chip is meant to be added to a FlowLayout.
        // Vertical centring keeps chips of different heights aligned within a row.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        params.leftMargin = TAG_MARGIN;
        params.rightMargin = TAG_MARGIN;
        params.bottomMargin = TAG_MARGIN;
        params.topMargin = TAG_MARGIN;
        params.gravity = Gravity.CENTER_VERTICAL;

        setLayoutParams(params);
    }

    /**
     * A user tag gets the mint background. Any other tag keeps the pink background that init set.
     */
    public void bind(TagModel model, final OnClickListener removeClickListener) {
        final long mineId = app.getUser().getId();

        if (model.is_user) {
            this.setBackgroundResource(R.drawable.selectable_mint_btn);
        }

        // The name is parsed as HTML, so entities and simple markup in tag names render as
        // formatted text.
        tagTv.setText(Html.fromHtml(model.name));
        // The remove button shows only when the logged-in user's id equals creator_id. The click
        // listener is attached either way.
        tagRmBtn.setVisibility(mineId == model.creator_id ? View.VISIBLE : View.GONE);
        tagRmBtn.setOnClickListener(removeClickListener);
    }
}

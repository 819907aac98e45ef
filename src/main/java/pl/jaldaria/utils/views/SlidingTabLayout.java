/*
 * Shows a horizontally scrolling row of tabs, one per pager page, and draws thin dividers between
 * them and an underline under the current page. setViewPager builds the row from the adapter and
 * hooks pageListener into the pager. As the pager scrolls, the listener records the page and
 * scroll fraction and asks for a redraw. dispatchDraw then draws the divider marks and slides the
 * underline between the current tab and the next. A TabColorizer, if set, picks the colors by
 * position; otherwise fixed defaults are used.
 */
package pl.jaldaria.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager, one per page title, with a line under the selected tab. Its page listener
 * is added beside the pager's own, so that keeps working.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The indicator color is asked for the selected position, and each divider color for the tab
     * to its left.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * The only child of the scroll view; its children are the tabs in adapter order, so a child
     * index is a page position.
     */
    private final LinearLayout strip;
    private final Paint paint = new Paint();
    /**
     * Pixels per dp, scaling the 12dp padding, the 1dp divider width and the 3dp underline.
     */
    private final float density;
    private TabColorizer colorizer;
    private ViewPager viewPager;
    private int selected;
    /**
     * The fraction, from 0 to 1, scrolled from the selected page toward the next one.
     */
    private float offset;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position given is the page left of the scroll, so halfway from page 2 to page 3
            // gives selected 2 and offset 0.5.
            selected = position;
            offset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selected = position;
            offset = 0;
            View tab = strip.getChildAt(position);
            // Brings the tab's left edge to the viewport's left; positions without a tab get no
            // scroll.
            if (tab != null) smoothScrollTo(tab.getLeft(), 0);
            invalidate();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the view's width when the tabs are narrower, and the tabs' weight
        // shares out the rest.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        colorizer = tabColorizer;
        invalidate();
    }

    /**
     * Builds the tabs again from the pager's adapter on every call.
     */
    public void setViewPager(final ViewPager pager) {
        // Detaches from the previous pager so it can no longer move the underline; the new pager
        // must not be null.
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (12 * density);
        // With no adapter the strip stays empty, and dispatchDraw then draws nothing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // No callback reports the starting page, so it is read from the pager.
        selected = pager.getCurrentItem();
        offset = 0;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = strip.getChildAt(selected);
        // Nothing is drawn until the selected tab exists.
        if (tab == null) return;
        int height = getHeight();
        // Starting at 1 puts one divider at the left edge of every tab after the first, across the
        // middle half of the height.
        for (int i = 1; i < strip.getChildCount(); i++) {
            paint.setColor(colorizer != null ? colorizer.getDividerColor(i - 1) : 0x20000000);
            float x = strip.getChildAt(i).getLeft();
            canvas.drawRect(x, height / 4f, x + density, height * 3 / 4f, paint);
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = strip.getChildAt(selected + 1);
        if (next != null && offset > 0) {
            // With tab 2 at 100–200, tab 3 at 200–350 and offset 0.5, the underline spans 150 to
            // 275.
            left += offset * (next.getLeft() - left);
            right += offset * (next.getRight() - right);
        }
        paint.setColor(colorizer != null ? colorizer.getIndicatorColor(selected) : 0xFF33B5E5);
        canvas.drawRect(left, height - 3 * density, right, height, paint);
    }
}

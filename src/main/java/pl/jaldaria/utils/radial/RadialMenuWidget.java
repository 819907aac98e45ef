/*
 * Draws and drives a circular menu inside a PopupWindow it owns. The setters store sizes,
 * converted from dp, and colours; replaceOrAddMenuEntry and setCenterCircle supply the items. show
 * sizes the popup to the outer ring and centres it over an anchor, onDraw paints the sectors and
 * items, and onTouchEvent maps touches through itemAt to a sector index or the centre. selected is
 * set by touch handling and read by the next draw. Call the size setters before show, which reads
 * outerRadius.
 */
package pl.jaldaria.utils.radial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A radial popup menu shown over a view: a centre item and a ring of entries. Touching an entry
 * calls its menuActivated(). Sizes are set in dp, the text size in sp.
 */
public class RadialMenuWidget extends View {

    /**
     * Sentinels for selected and itemAt; entry positions start at 0, so neither can clash with a
     * real entry.
     */
    private static final int NONE = -2;
    private static final int CENTER = -1;

    private final List<RadialMenuInterface> entries = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PopupWindow popup;
    private final float density;
    private RadialMenuInterface centerItem;
    private long animationSpeed;
    private int centerRadius;
    private int innerRadius;
    private int outerRadius;
    private int iconMin;
    private int iconMax;
    private int outlineColor;
    private int ringColor;
    private int selectedColor;
    private int selected = NONE;

    public RadialMenuWidget(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        // The popup is focusable and its size is set in show; the transparent background lets
        // outside touches dismiss it.
        popup = new PopupWindow(this, 0, 0, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    public void setAnimationSpeed(long millis) {
        animationSpeed = millis;
    }

    public void setCenterCircleRadius(int radius) {
        centerRadius = (int) (radius * density);
    }

    public void setInnerRingRadius(int inner, int outer) {
        innerRadius = (int) (inner * density);
        outerRadius = (int) (outer * density);
    }

    public void setIconSize(int min, int max) {
        iconMin = (int) (min * density);
        iconMax = (int) (max * density);
    }

    public void setTextSize(int sp) {
        // Unlike the other sizes, text uses scaledDensity, read at call time, so it follows the
        // user's font scale.
        paint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOutlineColor(int color, int alpha) {
        outlineColor = withAlpha(color, alpha);
    }

    public void setInnerRingColor(int color, int alpha) {
        ringColor = withAlpha(color, alpha);
    }

    public void setSelectedColor(int color, int alpha) {
        selectedColor = withAlpha(color, alpha);
    }

    public void setCenterCircle(RadialMenuInterface item) {
        centerItem = item;
        invalidate();
    }

    /**
     * Replaces the entry with the same name, or adds the entry at the end.
     */
    public void replaceOrAddMenuEntry(RadialMenuInterface entry) {
        for (int i = 0; i < entries.size(); i++) {
            // A replaced entry keeps its place in the ring, and a new name always goes last.
            if (entries.get(i).getName().equals(entry.getName())) {
                entries.set(i, entry);
                invalidate();
                return;
            }
        }
        entries.add(entry);
        invalidate();
    }

    /**
     * Shows the menu centred over the anchor.
     */
    public void show(View anchor) {
        // A second show while the popup is open is ignored, so it is neither moved nor animated
        // again.
        if (popup.isShowing()) return;
        // The popup square is the outer diameter plus 2 px. With outerRadius 100 the side is 202,
        // and an 80-px anchor at x 500 gives x = 500 + (80 − 202) / 2 = 439.
        int size = 2 * outerRadius + 2;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popup.setWidth(size);
        popup.setHeight(size);
        // Cleared so a highlight left from the previous showing does not reappear.
        selected = NONE;
        setScaleX(0f);
        setScaleY(0f);
        animate().scaleX(1f).scaleY(1f).setDuration(animationSpeed);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + (anchor.getWidth() - size) / 2, location[1] + (anchor.getHeight() - size) / 2);
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = getWidth() / 2f;
        int count = entries.size();
        // With no entries only the centre and the circles are drawn; the 360 fallback only avoids
        // a division by zero.
        float sweep = count > 0 ? 360f / count : 360f;
        // The ring is drawn as one stroke along the middle radius, and its width of outer minus
        // inner fills exactly the band from innerRadius to outerRadius.
        float ringRadius = (innerRadius + outerRadius) / 2f;
        RectF ring = new RectF(c - ringRadius, c - ringRadius, c + ringRadius, c + ringRadius);
        // The icon side is half the ring thickness, held between iconMin and iconMax: a 60-px ring
        // gives 30 before the limits apply.
        int iconSize = Math.max(iconMin, Math.min(iconMax, (outerRadius - innerRadius) / 2));
        paint.setStrokeWidth(outerRadius - innerRadius);
        for (int i = 0; i < count; i++) {
            // Canvas angles run clockwise from 3 o'clock, so −90 points up, and the half-sweep
            // shift centres entry 0 at the top. With 4 entries, entry 0 spans −135 to −45 and
            // entry 1 spans −45 to 45.
            float start = -90 - sweep / 2 + i * sweep;
            // Style and colour are set on every pass because drawItem switches the shared paint to
            // fill for labels.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(i == selected ? selectedColor : ringColor);
            canvas.drawArc(ring, start, sweep, false, paint);
            double angle = Math.toRadians(start + sweep / 2);
            drawItem(canvas, entries.get(i), c + (float) (ringRadius * Math.cos(angle)), c + (float) (ringRadius * Math.sin(angle)), iconSize);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selected == CENTER ? selectedColor : ringColor);
        canvas.drawCircle(c, c, centerRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(outlineColor);
        canvas.drawCircle(c, c, centerRadius, paint);
        canvas.drawCircle(c, c, innerRadius, paint);
        canvas.drawCircle(c, c, outerRadius, paint);
        if (centerItem != null) drawItem(canvas, centerItem, c, c, iconSize);
    }

    private void drawItem(Canvas canvas, RadialMenuInterface item, float x, float y, int iconSize) {
        // An icon id of 0 means the item has no icon.
        if (item.getIcon() != 0) {
            Drawable icon = ContextCompat.getDrawable(getContext(), item.getIcon());
            icon.setBounds((int) x - iconSize / 2, (int) y - iconSize / 2, (int) x + iconSize / 2, (int) y + iconSize / 2);
            icon.draw(canvas);
        }
        if (item.getLabel() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(outlineColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // The label's baseline sits one text size below the icon's bottom edge; iconSize
            // applies even when the item has no icon.
            canvas.drawText(item.getLabel(), x, y + iconSize / 2 + paint.getTextSize(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touched = itemAt(event.getX(), event.getY());
        // The highlight follows the finger on down and move. Only the item under the finger at
        // release is activated, so sliding off before lifting cancels, and any other action clears
        // the highlight.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                selected = touched;
                break;
            case MotionEvent.ACTION_UP:
                selected = NONE;
                if (touched == CENTER && centerItem != null) {
                    centerItem.menuActivated();
                } else if (touched >= 0) {
                    entries.get(touched).menuActivated();
                }
                break;
            default:
                selected = NONE;
        }
        invalidate();
        // Every event is consumed so that move and up keep arriving after down.
        return true;
    }

    private int itemAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        // The centre is checked first; the gap between centerRadius and innerRadius, and anything
        // beyond outerRadius, hits nothing.
        if (distance <= centerRadius) return CENTER;
        if (distance < innerRadius || distance > outerRadius || entries.isEmpty()) return NONE;
        float sweep = 360f / entries.size();
        // Reverses onDraw's layout: atan2 gives 0° at the right, growing clockwise on screen;
        // adding 90 puts 0 at the top and adding half a sweep aligns boundaries with multiples of
        // sweep. With 4 entries, a touch straight above gives −90 + 90 + 45 = 45, so index 0.
        double angle = Math.toDegrees(Math.atan2(dy, dx)) + 90 + sweep / 2;
        // The double modulo maps negative angles into [0, 360), so the index stays below the entry
        // count.
        return (int) (((angle % 360) + 360) % 360 / sweep);
    }

    private static int withAlpha(int color, int alpha) {
        // Replaces the top byte with alpha, expected to be 0 to 255: colour 0xFF336699 with alpha
        // 128 gives 0x80336699.
        return (alpha << 24) | (color & 0xFFFFFF);
    }
}

/*
 * Holds the pin grid column width and one shared circle transform for the whole app. getSize maps
 * the width to an image size: a width of 200 gives BIG, while 192 or an unset width gives MEDIUM.
 */
package pl.jaldaria.ui.pin;

import org.androidannotations.annotations.EBean;

import pl.jaldaria.utils.bitmap.CirclePicassoTransform;

@EBean(scope = EBean.Scope.Singleton)
public class PinDimensionManager {
    private final CirclePicassoTransform transformation = new CirclePicassoTransform();
    private int columnWidth = -1;

    public void setColumnWidth(int columnWidth) {
        // Zero and negative widths are ignored, so the -1 "unset" value stays until a positive
        // width arrives.
        if (this.columnWidth != columnWidth && columnWidth > 0) {
            this.columnWidth = columnWidth;
        }
    }

    public Size getSize() {
        return columnWidth != -1 && columnWidth > Size.MEDIUM.getWidth() ? Size.BIG : Size.MEDIUM;
    }

    public CirclePicassoTransform getTransformation() {
        return transformation;
    }


    public enum Size {
        MEDIUM(192),
        BIG(221);

        private final int width;

        Size(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }
    }
}

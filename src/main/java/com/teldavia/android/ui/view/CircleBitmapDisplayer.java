package com.teldavia.android.ui.view;

/**
 * Shows a loaded image cropped to a circle, optionally with a stroke of the given color and width.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

    public CircleBitmapDisplayer() {
        super();
    }

    public CircleBitmapDisplayer(Integer strokeColor) {
        super(strokeColor);
    }

    public CircleBitmapDisplayer(Integer strokeColor, float strokeWidth) {
        super(strokeColor, strokeWidth);
    }
}

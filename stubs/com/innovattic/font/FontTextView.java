package com.innovattic.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the innovattic font library's text view: not the real library, which is not
 * served. A TextView that shows the font TypefaceManager has under the name of its
 * android:fontFamily, from its layout attributes or from a text appearance set later.
 */
public class FontTextView extends TextView {

    private static final int[] FONT_FAMILY = {android.R.attr.fontFamily};

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context.obtainStyledAttributes(attrs, FONT_FAMILY));
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        applyFont(context.obtainStyledAttributes(resId, FONT_FAMILY));
    }

    private void applyFont(TypedArray attributes) {
        String family = attributes.getString(0);
        attributes.recycle();
        Typeface typeface = family == null ? null : TypefaceManager.getTypeface(family);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}

/*
 * ImageSpan for a bitmap that leaves the line height to the text font and shifts the image
 * vertically by an amount derived from that font's ascent and descent. The drawable is held
 * through a weak reference and fetched again from getDrawable if it has been collected.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, final Bitmap b) {
        super(context, b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt pFm = paint.getFontMetricsInt();

            fm.ascent = pFm.ascent;
            fm.descent = pFm.descent;

            fm.top = pFm.top;
            fm.bottom = pFm.bottom;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        int mScaleHeight = b.getIntrinsicHeight();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int mFontHalfSize = metrics.ascent;
        int mFontBottomHeight = metrics.descent;

        // Vertical offset that centers the image against the font metrics
        int mMarginStanding = (mScaleHeight - mFontBottomHeight + mFontHalfSize) /2 ;

        // Ascent is negative in Android font metrics; e.g. image height 45, ascent -28 and descent
        // 7 give (45 - 7 - 28) / 2 = 5, so the image is drawn 5 px lower than with its bottom on
        // the line's bottom.
        canvas.translate(x, bottom - b.getBounds().bottom + mMarginStanding);
        b.draw(canvas);
        canvas.restore();
    }

    private WeakReference<Drawable> mDrawableRef;

    /**
     * The weak reference lets the drawable be garbage collected between calls; a cleared or
     * missing reference falls back to getDrawable and caches the result again.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }

}

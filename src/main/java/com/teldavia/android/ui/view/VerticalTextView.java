/*
 * Text view that measures and draws its text turned 90 degrees counterclockwise, reading bottom to
 * top: onMeasure swaps the measured width and height, and onDraw rotates the canvas and centers
 * the text run across the narrow side.
 */
package com.teldavia.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    private final Rect mBounds;

    private int mHeight;
    private int mWidth;

    public VerticalTextView(Context context) {
        super(context);

        mBounds = new Rect();
    }

    public VerticalTextView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);

        mBounds = new Rect();
    }

    public VerticalTextView(Context context,
                            AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);

        mBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The superclass measured the text lying flat, and swapping makes the view as tall as the
        // text is long; e.g. 120 wide by 40 high becomes 40 wide by 120 high (mWidth 40, mHeight
        // 120).
        mHeight = getMeasuredWidth();
        mWidth = getMeasuredHeight();

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Moving the origin to the bottom-right corner and rotating by -90 makes x run upward and
        // y run rightward.
        canvas.translate(mWidth, mHeight);
        canvas.rotate(-90);

        TextPaint textPaint = getPaint();
        // Only the default color of the text color list is used, whatever the view's state.
        textPaint.setColor(getTextColors().getDefaultColor());
        String str = text();
        textPaint.getTextBounds(str, 0, str.length(), mBounds);

        // The negative y moves the baseline left; with mWidth 40 and a text height of 20 it is
        // -10, so the baseline sits 30 px from the left and the glyphs span 10 to 30, centered.
        canvas.drawText(str, getCompoundPaddingLeft(), (mBounds.height() - mWidth) / 2, textPaint);

        canvas.restore();
    }

    private String text() {
        return super.getText().toString();
    }
}

/*
 * A text view that paints a ring arc behind its own text. init sets up the paint once per
 * construction, setValue stores the value that onDraw reads, and onDraw draws the arc before the
 * text view draws the text on top of it.
 */
package com.teldavia.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.teldavia.android.R;

/**
 * Percentage text inside a ring: setValue(67) shows "67%" and fills 67% of the ring, clockwise
 * from the top. Text set directly leaves the ring as it is.
 */
public class ProgressTextView extends AppCompatTextView {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingBounds = new RectF();
    private int mValue;

    public ProgressTextView(Context context) {
        super(context);
        init();
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, so on a screen of density 2 it is 6 pixels wide.
        mRingPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        mRingPaint.setColor(ContextCompat.getColor(getContext(), R.color.pl_green));
    }

    public void setValue(int value) {
        mValue = value;
        setText(value + "%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width, so a stroke centred on the bounds stays inside the view: a 6 px
        // stroke on a 100x100 view gives bounds from 3 to 97.
        float inset = mRingPaint.getStrokeWidth() / 2;
        mRingBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The sweep is capped at 100, so a value above 100 draws a full ring while the text still
        // shows the raw number; -90 starts the arc at the top, and 67 gives a sweep of 241.2
        // degrees.
        canvas.drawArc(mRingBounds, -90, 360 * Math.min(mValue, 100) / 100f, false, mRingPaint);
        super.onDraw(canvas);
    }
}

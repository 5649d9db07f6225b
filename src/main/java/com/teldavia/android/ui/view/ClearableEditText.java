package com.teldavia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field cleared by a tap on its right-hand drawable (the clear icon the screen sets while
 * there is text). Taps up to the fuzz, in pixels, left of the icon count too.
 */
public class ClearableEditText extends AppCompatEditText {

    private int mFuzz;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFuzz(int fuzz) {
        mFuzz = fuzz;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clearIcon = getCompoundDrawables()[2];
        if (clearIcon != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getTotalPaddingRight() - mFuzz) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}

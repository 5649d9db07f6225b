/*
 * A BottomSheetBehavior whose direct touch dragging can be switched off at runtime, while nested
 * scrolling from inner views is always refused. With dragging allowed, intercepted and plain touch
 * events go to the stock behavior; with it off, both handlers return false so the sheet ignores
 * the gesture.
 */
package com.teldavia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet that nested scrolling and flinging never move, because every nested callback below
 * declines or does nothing.
 */
public class RatePanelSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts true, so the sheet drags like a plain BottomSheetBehavior until
     * setAllowUserDragging(false) is called; it is read on every touch event, so a change applies
     * from the next event.
     */
    private boolean mAllowUserDragging = true;

    /**
     * The two-argument form is the one CoordinatorLayout uses when the behavior is named in layout
     * XML.
     */
    public RatePanelSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatePanelSheetBehavior() {
        super();
    }

    public void setAllowUserDragging(boolean allowUserDragging) {
        mAllowUserDragging = allowUserDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!mAllowUserDragging)
            return false;
        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public void onNestedPreScroll(
            CoordinatorLayout parent, V child, View target,
            int dx, int dy, int[] consumed
    ) {
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, V child, View target) {
    }

    @Override
    public boolean onNestedPreFling(
            CoordinatorLayout parent, V child, View target,
            float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onStartNestedScroll(
            CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
            View target, int nestedScrollAxes) {
        // Returning false keeps CoordinatorLayout from starting a nested scroll with this
        // behavior, so scrolling content inside the sheet does not drag it.
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!mAllowUserDragging)
            return false;
        return super.onTouchEvent(parent, child, event);
    }
}

/*
 * Makes touches on a TextView drive a pressed state for the TouchableSpan under the finger.
 * onTouchEvent keeps the span found on ACTION_DOWN in mPressedSpan, marks it pressed and selects
 * its text. A move off that span clears both, and any other action ends the gesture, passing the
 * event to LinkMovementMethod only if a span is still pressed. getPressedSpan maps each event's
 * coordinates to a character offset to find the span.
 */
package com.teldavia.android.utils.spanable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * Span found on the last ACTION_DOWN; stays null when the touch began off every span, so later
     * events in that gesture only clear the selection.
     */
    private TouchableSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            mPressedSpan = getPressedSpan(widget, buffer, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(mPressedSpan),
                        buffer.getSpanEnd(mPressedSpan));
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            TouchableSpan touchedSpan = getPressedSpan(widget, buffer, event);

            // Only a change of span drops the press: moving within the same span keeps it, and
            // once cleared it is not restored if the finger returns.
            if (mPressedSpan != null && touchedSpan != mPressedSpan) {

                mPressedSpan.setPressed(false);
                mPressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {

            if (mPressedSpan != null) {

                mPressedSpan.setPressed(false);
                // UP and CANCEL both land here, and the superclass sees the event only while a
                // span is still pressed.
                super.onTouchEvent(widget, buffer, event);
            }

            mPressedSpan = null;
            Selection.removeSelection(buffer);
        }

        return true;
    }

    private TouchableSpan getPressedSpan(TextView textView, Spannable spannable,
                                         MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        // View coordinates become layout coordinates: x 120 with 16 px total left padding and
        // scrollX 40 gives 120 - 16 + 40 = 144.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        // Equal start and end return the spans covering that offset; when several overlap, the
        // first in the array wins.
        TouchableSpan[] spans = spannable.getSpans(offset, offset, TouchableSpan.class);
        TouchableSpan touchedSpan = null;

        if (spans.length > 0) {
            touchedSpan = spans[0];
        }

        return touchedSpan;
    }
}

/*
 * LinkMovementMethod subclass that, on a press, converts the touch point to a character offset in
 * the text and looks up the ClickableSpans there, then hands every event to LinkMovementMethod.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {
    private String mUrl;
    private Context mContext;

    public CustomLinkMovementMethod() {
        super();
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setContext(Context context) {
        mContext = context;
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are relative to the view; removing padding and adding the scroll
            // offsets gives coordinates in the text layout.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // getLineForVertical picks the line under y and getOffsetForHorizontal the nearest
            // character on it, so a touch past a line's end maps to that line's last offset.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}

/*
 * Adds center alignment to Html.fromHtml output. An opening center tag drops a zero-length marker
 * span at the current end of the text. The closing tag finds the newest marker, removes it and
 * lays an AlignmentSpan over everything appended since. Every opening tag is logged together with
 * the text built so far.
 */
package com.teldavia.android.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.util.Log;

import org.xml.sax.XMLReader;

public class MyHtmlTagHandler implements Html.TagHandler {
    private final String TAG = MyHtmlTagHandler.class.getSimpleName();

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {

        if (opening) {
            // opening tag
            if (tag.equalsIgnoreCase("center")) {
                start(output, new Center());
            }
            Log.d(TAG, "Found tag: " + tag + " output: " + output.toString());
        } else {
            // closing tag
            if (tag.equalsIgnoreCase("center")) {
                end(output, Center.class, true, new AlignmentSpan.Standard(
                        Layout.Alignment.ALIGN_CENTER));
            } else if (tag.equalsIgnoreCase("b")) {

            }
        }
    }

    private static class Center {
    }

    private void start(Editable text, Object mark) {
        int len = text.length();
        // The INCLUSIVE_EXCLUSIVE flag is what getLast looks for to recognise an open marker.
        text.setSpan(mark, len, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        Log.d(TAG, "start: length: " + len);
    }

    private void end(Editable text, Class kind, boolean paragraph,
                     Object... replaces) {
        Object obj = getLast(text, kind);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        // If nothing was appended between the tags, no alignment is applied. With "ab" before the
        // opening tag and "cd" inside it, where is 2, the added newline makes the length 5, and
        // the span covers 2 to 5. It ends on the paragraph break, which paragraph styles such as
        // alignment rely on.
        if (where != text.length()) {
            int thisLength = text.length();

            if (paragraph) {
                text.append("\n");
                thisLength += 1;
            }

            for (int i = 0; i < replaces.length; i++) {
                text.setSpan(replaces[i], where, thisLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Log.d(TAG, "end: where: " + where);
            Log.d(TAG, "end: thisLength: " + thisLength);

        }
    }

    private static Object getLast(Editable text, Class kind) {
        /*
         * This knows that the last returned object from getSpans() will be the
         * most recently added.
         */
        Object[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        }

        // Walks backwards so the most recently added open marker wins, which pairs nested center
        // tags with their nearest opener.
        for (int i = objs.length; i > 0; i--) {
            if (text.getSpanFlags(objs[i - 1]) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                return objs[i - 1];
            }
        }
        return null;
    }

}

/*
 * Scrolls a list smoothly to an adapter position and then snaps exactly onto it. Also maps an
 * adapter position to its on-screen child view.
 */
package com.teldavia.android.utils;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

public class ListViewUtils {

    public static void smoothScrollToPosition(final AbsListView view, final int position) {
        getChildAtPosition(view, position);

        // Replaces any scroll listener already set on the view. Once scrolling goes idle, the
        // listener removes itself and posts setSelection, so the list lands exactly on the
        // position even if the smooth scroll stopped short.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);
                    // Snap to the exact position once the smooth scroll has settled
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Posted rather than run directly, so the scroll starts after the current message, such as
        // a pending layout. new Handler() requires the calling thread to have a Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });
    }

    public static View getChildAtPosition(final AdapterView view, final int position) {
        // Converts an adapter position to a child index: with position 12 and first visible
        // position 10, the index is 2. Positions outside the visible children give null.
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }
}

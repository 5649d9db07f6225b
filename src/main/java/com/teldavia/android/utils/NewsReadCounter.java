/*
 * Counts news items read during the life of the process through one shared in-memory instance. The
 * count starts at zero and is never saved or reset here.
 */
package com.teldavia.android.utils;

public class NewsReadCounter {
    private int mNewsReadCount;
    private static NewsReadCounter sInstance = new NewsReadCounter();

    public static NewsReadCounter getInstance() {
        if (sInstance != null) {
            return sInstance;
        } else {
            return new NewsReadCounter();
        }
    }

    public void countReadNewsItem() {
        mNewsReadCount++;
    }

    public int getNewsReadCount() {
        return mNewsReadCount;
    }
}

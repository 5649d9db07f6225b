package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4: not the real library, which is no longer served. No network:
 * trackers only write their hits to the log.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

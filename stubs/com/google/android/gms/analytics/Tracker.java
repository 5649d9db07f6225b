package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a Google Analytics v4 tracker: not the real library. No network: a hit is written
 * to the log with the screen it was sent from.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "screen " + mScreenName + ": " + hit);
    }
}

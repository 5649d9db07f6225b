package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: not the real library, which is not served with these
 * members. Nothing leaves the device; events are only written to the log when logging is on.
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean sLogEnabled;
    private static int sLogLevel = Log.WARN;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void onStartSession(Context context) {
        log("session started");
    }

    public static void onStartSession(Context context, String apiKey) {
        onStartSession(context);
    }

    public static void onEndSession(Context context) {
        log("session ended");
    }

    public static void onPageView() {
        log("page view");
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        log(eventName + " " + parameters);
    }

    private static void log(String message) {
        if (sLogEnabled) {
            Log.println(sLogLevel, TAG, message);
        }
    }
}

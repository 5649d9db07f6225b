package com.zendesk.sdk.logger;

import android.util.Log;

/**
 * Stand-in for the Zendesk SDK's logger: not the real library, which is not served. Writes to the
 * Android log.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}

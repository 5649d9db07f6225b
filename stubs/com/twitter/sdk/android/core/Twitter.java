package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for the Twitter kit's entry point: not the real library, which is no longer served.
 * Initializing does nothing.
 */
public class Twitter {

    public static void initialize(Context context) {
    }
}

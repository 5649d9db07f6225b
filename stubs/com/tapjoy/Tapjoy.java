package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK: not the real library, which is not served. No network: connecting
 * only reports success, and no offer is ever served.
 */
public class Tapjoy {

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
                               TJConnectListener listener) {
        listener.onConnectSuccess();
    }

    public static void setDebugEnabled(boolean enabled) {
    }
}

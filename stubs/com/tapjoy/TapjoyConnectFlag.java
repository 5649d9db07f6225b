package com.tapjoy;

import java.util.Hashtable;

/**
 * Stand-in for Tapjoy's connect flags: not the real library.
 */
public class TapjoyConnectFlag {

    public static final Hashtable<String, Object> CONNECT_FLAG_DEFAULTS = new Hashtable<>();
}

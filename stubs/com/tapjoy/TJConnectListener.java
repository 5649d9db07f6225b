package com.tapjoy;

/**
 * Stand-in for Tapjoy's connect listener: not the real library.
 */
public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}

/*
 * Failure categories passed to the views' error callbacks with server events.
 */
package com.teldavia.android.mvp.utils;

public enum ErrorType {
    NO_INTERNET,
    SERVER_ERROR,
    CONNECTION_TIMEOUT,
    SERVER_ALERT,
    INVALID_TOKEN,
    UNKNOWN_ERROR
}

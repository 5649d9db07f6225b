/*
 * Names categories of network failure, along with a NO_ERROR value.
 */
package com.teldavia.android.utils;

public enum NetworkErrorTypes {
    NO_INTERNET_CONNECTION, SERVER_ERROR, CONNECTION_TIMEOUT, NO_ERROR
}

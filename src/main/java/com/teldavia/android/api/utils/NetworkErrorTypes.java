/*
 * Kinds of outcome a network request can end in, including none.
 */
package com.teldavia.android.api.utils;

public enum NetworkErrorTypes {


    NO_INTERNET_CONNECTION,
    SERVER_ERROR,
    CONNECTION_TIMEOUT,
    NO_ERROR,
    TOKEN_NOTHING




}

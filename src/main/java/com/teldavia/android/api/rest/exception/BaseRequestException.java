/*
 * Checked base exception for request failures; catching it covers every subclass here, built with
 * a message, a cause or both.
 */
package com.teldavia.android.api.rest.exception;

public class BaseRequestException extends Exception {

    public BaseRequestException(String detailMessage) {
        super(detailMessage);
    }

    public BaseRequestException(Throwable throwable) {
        super(throwable);
    }

    public BaseRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

/*
 * Failure with a fixed message; RequestExceptionHandler maps it to the listener's TOKEN_NOTHING
 * error.
 */
package com.teldavia.android.api.rest.exception;

public class TokenNothingException extends BaseRequestException {

    public TokenNothingException() {
        super("Token is nothing");
    }
}

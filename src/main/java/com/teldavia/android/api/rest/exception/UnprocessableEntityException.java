/*
 * Thrown for HTTP 422 with the raw response body as its message; RequestExceptionHandler takes no
 * action on it.
 */
package com.teldavia.android.api.rest.exception;

public class UnprocessableEntityException extends BaseRequestException {

    private String response;

    public UnprocessableEntityException(String message) {
        super(message);
    }

    public String getResponse() {
        return response;
    }
}

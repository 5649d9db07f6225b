package com.teldavia.android.api.rest.exception;

/**
 * A message from the server meant for the user. It is never retried and ends up as a
 * ServerAlertEvent.
 */
public class GeneralErrorException extends BaseRequestException {

    private String url;
    private String title;

    public GeneralErrorException(String url, String title, String message) {
        super(message);
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}

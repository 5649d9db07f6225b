package com.teldavia.android.eventbus;

/**
 * An alert the server sent on purpose (a "failure" result or a 503 with a message), shown to the
 * user as is. url is the endpoint that answered, "" when unknown.
 */
public class ServerAlertEvent extends BaseServerEvent {
    private String url;
    private String title;
    private String message;

    public ServerAlertEvent(String url, String title, String message) {
        this.url = url;
        this.title = title;
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Server failure whose message is a fixed default or a given text such as the URL. Its
 * NetworkErrorEvent is set and read through setServerResponse and getServerResponse, and
 * RequestExceptionHandler posts it on the event bus.
 */
package com.teldavia.android.api.rest.exception;

import com.teldavia.android.eventbus.NetworkErrorEvent;

public class ServerErrorException extends BaseRequestException {

    private NetworkErrorEvent networkErrorEvent;

    public ServerErrorException() {
        super("Server error");
    }

    public ServerErrorException(String detailMessage) {
        super(detailMessage);
    }

    public void setServerResponse(NetworkErrorEvent networkErrorEvent) {
        this.networkErrorEvent = networkErrorEvent;
    }

    public NetworkErrorEvent getServerResponse() {
        return networkErrorEvent;
    }
}

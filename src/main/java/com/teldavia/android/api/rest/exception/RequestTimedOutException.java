/*
 * Timeout failure whose message is either a fixed default or, as HttpResponseUtils builds it, the
 * request URL. The NetworkErrorEvent attached through the setter goes to RequestExceptionHandler's
 * timeout callback.
 */
package com.teldavia.android.api.rest.exception;

import com.teldavia.android.eventbus.NetworkErrorEvent;

public class RequestTimedOutException extends BaseRequestException {

    private NetworkErrorEvent networkErrorEvent;

    public RequestTimedOutException() {
        super("Request timed out");
    }

    public RequestTimedOutException(String message) {
        super(message);
    }

    public void setNetworkErrorEvent(NetworkErrorEvent networkErrorEvent) {
        this.networkErrorEvent = networkErrorEvent;
    }

    public NetworkErrorEvent getNetworkErrorEvent() {
        return networkErrorEvent;
    }
}

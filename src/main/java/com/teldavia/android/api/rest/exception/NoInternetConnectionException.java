/*
 * Request failure with a fixed message plus an optional NetworkErrorEvent set after construction.
 * RequestExceptionHandler passes that event to the listener, and it is null if never set.
 */
package com.teldavia.android.api.rest.exception;

import com.teldavia.android.eventbus.NetworkErrorEvent;

public class NoInternetConnectionException extends BaseRequestException {

    private NetworkErrorEvent networkErrorEvent;

    public NoInternetConnectionException() {
        super("No internet connection. Please, check your connection");
    }

    public void setNetworkErrorEvent(NetworkErrorEvent networkErrorEvent) {
        this.networkErrorEvent = networkErrorEvent;
    }

    public NetworkErrorEvent getNetworkErrorEvent() {
        return networkErrorEvent;
    }
}

/*
 * Routes a failed request's exception to one reaction chosen by its runtime type. No-connection,
 * unknown-host, timeout and missing-token failures call the IPlayerLineView listener's
 * onConnectionError with the matching NetworkErrorTypes value, passing the exception's
 * NetworkErrorEvent where it has one. General and server errors are posted as events on the
 * BusProvider bus instead. The listener may be null: the listener-bound cases then do nothing,
 * while bus posts still happen.
 */
package com.teldavia.android.api.rest;

import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.api.rest.exception.NoInternetConnectionException;
import com.teldavia.android.api.rest.exception.RequestTimedOutException;
import com.teldavia.android.api.rest.exception.ServerErrorException;
import com.teldavia.android.api.rest.exception.TokenNothingException;
import com.teldavia.android.api.rest.exception.UnprocessableEntityException;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.ui.activity.IPlayerLineView;

import java.net.UnknownHostException;

public class RequestExceptionHandler {

    private final String TAG = "RequestExceptionHandler";

    private IPlayerLineView listener;

    public RequestExceptionHandler(IPlayerLineView listener) {
        this.listener = listener;
    }

    /**
     * Tests the types in order and stops at the first match. An UnprocessableEntityException, or
     * any type not listed, produces no reaction at all. An UnknownHostException carries no event,
     * so the listener gets null for it.
     */
    public void handleException(Exception ex) {
        if (ex instanceof NoInternetConnectionException || ex instanceof UnknownHostException) {
            onNetworkDown(ex instanceof NoInternetConnectionException
                    ? ((NoInternetConnectionException) ex).getNetworkErrorEvent() : null);
        } else if (ex instanceof GeneralErrorException) {
            onGeneralError(((GeneralErrorException) ex).getUrl(), ((GeneralErrorException) ex).getTitle(),
                    ex.getMessage());
        } else if (ex instanceof RequestTimedOutException) {
            onRequestTimedOut(((RequestTimedOutException) ex).getNetworkErrorEvent());
        } else if (ex instanceof TokenNothingException) {
            onTokenNothing();
        } else if (ex instanceof UnprocessableEntityException) {
            // Not handled here
        } else if (ex instanceof ServerErrorException) {
            onServerError(((ServerErrorException) ex).getServerResponse());
        }
    }

    private void onNetworkDown(NetworkErrorEvent networkErrorEvent) {
        if (listener != null) {
            listener.onConnectionError(null, false, NetworkErrorTypes.NO_INTERNET_CONNECTION, "", networkErrorEvent);
        }
    }

    /**
     * Posts the exception's NetworkErrorEvent unchanged on the bus, for subscribers to that event
     * type.
     */
    private void onServerError(NetworkErrorEvent serverResponse) {
        NetworkErrorEvent event = null;
        if (serverResponse != null) {
            event = serverResponse;
            serverResponse.getResponse();
        }

        BusProvider.getInstance().post(event);
    }

    /**
     * Wraps the URL, title and message into a ServerAlertEvent for bus subscribers rather than
     * going through the listener.
     */
    private void onGeneralError(String endPoint, String title, String errorMessage) {
        BusProvider.getInstance().post(new ServerAlertEvent(endPoint, title, errorMessage));
    }

    private void onRequestTimedOut(NetworkErrorEvent networkErrorEvent) {
        if (listener != null) {
            listener.onConnectionError(null, false, NetworkErrorTypes.CONNECTION_TIMEOUT, "", networkErrorEvent);
        }
    }

    private void onTokenNothing() {
        if (listener != null) {
            listener.onConnectionError(null, false, NetworkErrorTypes.TOKEN_NOTHING, "", null);
        }
    }
}

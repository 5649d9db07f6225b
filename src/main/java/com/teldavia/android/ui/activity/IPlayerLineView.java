package com.teldavia.android.ui.activity;

import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;

/**
 * Listener that PlayerlineService reports request failures to (no connection, time-out, missing
 * token); server errors and alerts travel on the bus instead.
 */
public interface IPlayerLineView {
    void onConnectionError(Object request, boolean isServerAlert, NetworkErrorTypes errorType,
                           String message, NetworkErrorEvent event);
}

package com.zendesk.sdk.model.network;

/**
 * Stand-in for the Zendesk SDK's error response: not the real library, which is not served.
 */
public interface ErrorResponse {

    String getReason();
}

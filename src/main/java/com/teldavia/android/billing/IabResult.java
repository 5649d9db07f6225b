package com.teldavia.android.billing;

/**
 * The outcome of an in-app billing operation: a response code and a message, as carried by
 * IabException.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}

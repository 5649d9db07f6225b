/*
 * Holds one error message string, set in the constructor and read back through getErrorMessage.
 */
package com.teldavia.android.eventbus.prediction;

public class PredictionLineFailed {
    private String mErrorMessage;

    public PredictionLineFailed(String mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}

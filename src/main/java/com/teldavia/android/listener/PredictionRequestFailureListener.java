/*
 * Callback reporting a failed prediction request with its result string.
 */
package com.teldavia.android.listener;

public interface PredictionRequestFailureListener {
    public void onPredictionFailure(String result);
}

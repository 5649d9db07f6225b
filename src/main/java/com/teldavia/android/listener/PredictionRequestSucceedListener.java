/*
 * Callback reporting a successful prediction request with a type and flag.
 */
package com.teldavia.android.listener;

public interface PredictionRequestSucceedListener {
    public void onPredictionRequestSucceed(String type, boolean callFeatureByPlayerService);
}

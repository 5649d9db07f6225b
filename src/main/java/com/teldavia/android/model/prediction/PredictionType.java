/*
 * Direction values for a prediction, "up" and "down". Interface constants are implicitly public,
 * static and final.
 */
package com.teldavia.android.model.prediction;

public interface PredictionType {
    String PREDICT_UP = "up";
    String PREDICT_DOWN = "down";
}

/*
 * Holds the PredictLineForPlayerResponse given at construction and returns it from
 * getPredictionResponse, and the private field has no setter.
 */
package com.teldavia.android.eventbus.prediction;

import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;

public class PredictedLineSuccessfully {
    private PredictLineForPlayerResponse mPredictionResponse;

    public PredictedLineSuccessfully(PredictLineForPlayerResponse predictionResponse) {
        this.mPredictionResponse = predictionResponse;
    }

    public PredictLineForPlayerResponse getPredictionResponse() {
        return mPredictionResponse;
    }
}

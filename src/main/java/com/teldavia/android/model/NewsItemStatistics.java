/*
 * Holds the prediction statistics attached to a news item.
 */
package com.teldavia.android.model;

import com.teldavia.android.model.prediction.Predictions;

public class NewsItemStatistics {
    public Predictions predictions;
}

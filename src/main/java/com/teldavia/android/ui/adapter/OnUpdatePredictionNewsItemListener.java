/*
 * Callback receiving a prediction news item and its list position when its update starts.
 */
package com.teldavia.android.ui.adapter;

import com.teldavia.android.model.prediction.NewsListPredictionItem;

public interface OnUpdatePredictionNewsItemListener {

    void onStartPredictionItemUpdate(NewsListPredictionItem newsListPredictionItem, int position);

}

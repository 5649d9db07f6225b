package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * The prediction bar (predict higher / lower on a player's line) that the news feed, a news item
 * and a player profile show.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface PredictionBarView extends MvpView {
    void startPredictLine();

    void successPredictLine(PredictLineForPlayerResponse response);

    void failedPredictLine(ErrorType errorType, BaseServerEvent event);
}

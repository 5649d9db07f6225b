/*
 * Sends a player line prediction through PlayerlineService and reports the outcome to the
 * prediction bar view. predictLine marks the view as started before sending, and
 * onPredictedLineSuccessfully passes the response on only when it reports success.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.eventbus.prediction.PredictedLineSuccessfully;
import com.teldavia.android.mvp.view.PredictionBarView;
import com.teldavia.android.utils.SharedPreference;

public class PredictionBarPresenter extends BasePresenter<PredictionBarView> {
    private static String TAG = "PredictionBarPresenter";
    private Context mContext;

    public PredictionBarPresenter(Context context) {
        mContext = context;
    }

    public void predictLine(String playerId, String type, String typeId, String lineValue, String comment, String newsId, int position) {

        getViewState().startPredictLine();

        // The stored sport must be non-null. It is sent in lower case.
        String sport = SharedPreference.getData(mContext, "SPORT_ITEM").toLowerCase();

        PlayerlineService.predictLine(mContext, playerId, type, sport, typeId, lineValue, comment, newsId, this, position);
    }

    @Subscribe
    public void onPredictedLineSuccessfully(PredictedLineSuccessfully eventBus) {
        // A null or unsuccessful response gets no view call here.
        if (eventBus.getPredictionResponse() != null && eventBus.getPredictionResponse().success) {
            getViewState().successPredictLine(eventBus.getPredictionResponse());
        }
    }

}

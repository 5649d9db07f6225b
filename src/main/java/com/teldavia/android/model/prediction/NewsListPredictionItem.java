/*
 * Bundles the identifiers and chosen values of one prediction made from the news list. The object
 * is set only through its constructor and read back through getters, since there are no setters.
 */
package com.teldavia.android.model.prediction;

public class NewsListPredictionItem {

    private String mTypeId;
    private String mPredictionDirection;
    private String mSportName;
    private String mPlayerId;
    private String mNewsId;
    private String mPredictedValue;


    /**
     * All six parameters are strings, so swapping two of them still compiles and silently
     * mislabels the prediction; keep the argument order exactly as declared. Nothing here checks
     * the direction against PredictionType's values.
     */
    public NewsListPredictionItem(String typeId, String predictionDirection,
                                  String sportName, String playerId, String newsId, String predictedValue) {
        this.mTypeId = typeId;
        this.mPredictionDirection = predictionDirection;
        this.mSportName = sportName;
        this.mPlayerId = playerId;
        this.mNewsId = newsId;
        this.mPredictedValue = predictedValue;
    }


    public String getTypeId() {
        return mTypeId;
    }
    public String getPredictionDirection() {
        return mPredictionDirection;
    }
    public String getSportName() {
        return mSportName;
    }
    public String getPlayerId() {
        return mPlayerId;
    }
    public String getNewsId() {
        return mNewsId;
    }
    public String getPredictedValue() {
        return mPredictedValue;
    }
}

/*
 * Parses the server's reply to a line prediction: comment data, user id and message. It also holds
 * two values the app fills in afterwards, the list position and the prediction type, so the reply
 * can be matched to the row that sent it.
 */
package com.teldavia.android.model.prediction;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;
import com.teldavia.android.model.comments.CommentItemData;

public class PredictLineForPlayerResponse extends BaseResponseItem {

    @SerializedName("data")
    public CommentItemData data;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("message")
    public String message;

    /**
     * Java sets this to 0 until setPositionInNewsList is called, and 0 is also a valid first-row
     * index.
     */
    private int positionInNewsList;
    private String predictionType;


    public void setPositionInNewsList(int position) {
        positionInNewsList = position;
    }
    public int getPositionInNewsList() {
        return positionInNewsList;
    }

    public String getPredictionType() {
        return predictionType;
    }
    public void setPredictionType(String predictionType) {
        this.predictionType = predictionType;
    }

}

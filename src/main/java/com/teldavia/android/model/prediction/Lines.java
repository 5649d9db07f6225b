/*
 * Describes one prediction line, with its name, title, type id and actual and predicted values. It
 * may also hold the member's last prediction on that line.
 */
package com.teldavia.android.model.prediction;

import com.google.gson.annotations.SerializedName;

/**
 * When a "lines" value arrives as a JSON array, the Predictions deserializer yields an instance
 * whose fields are all null.
 */
public class Lines {

    @SerializedName("last_member_prediction")
    public LastMemberPrediction lastMemberPrediction;
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("actual")
    public String actual;
    @SerializedName("predicted")
    public String predicted;
    @SerializedName("type_id")
    public String typeId;
}

/*
 * Gson target for a member's most recent prediction on a line, kept as four raw strings.
 */
package com.teldavia.android.model.prediction;

import com.google.gson.annotations.SerializedName;

public class LastMemberPrediction {

    @SerializedName("id")
    public String id;
    @SerializedName("direction")
    public String direction;
    @SerializedName("value")
    public String value;
    @SerializedName("actual")
    public String actual;

}

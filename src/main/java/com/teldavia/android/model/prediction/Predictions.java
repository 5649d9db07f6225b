/*
 * Maps a prediction block's title, status, comment requirement and lines from JSON. The nested
 * deserializer lets a "lines" value that arrives as an array parse without error instead of
 * failing.
 */
package com.teldavia.android.model.prediction;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class Predictions {

    @SerializedName("title")
    public String predictionTitle;
    @SerializedName("status")
    public String predictionStatus;
    @SerializedName("require_prediction_comment")
    public String requirePredictionComment;

    @SerializedName("lines")
    public Lines predictionLines;



    /** Maps a JSON array in place of the lines object to empty lines. */
    public static class LinesDeserializer implements JsonDeserializer<Lines> {
        /**
         * Does not call context.deserialize, because if this adapter is registered for Lines that
         * call would route back here and recurse. A fresh default Gson parses an object form, so
         * adapters registered on the calling Gson do not apply to Lines or its nested
         * LastMemberPrediction.
         */
        @Override
        public Lines deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json instanceof JsonArray) {
                return new Lines();
            }
            return new Gson().fromJson(json, Lines.class);
        }
    }
}

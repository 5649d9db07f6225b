/*
 * Holds a user's prediction and comment totals, read from a JSON object.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Stats implements Serializable {
    private static final String TAG = Stats.class.getSimpleName();
    public int totalPredictions;
    public int lastWeekPredictions;
    public int lastSevenDaysPredictions;
    public int totalComments;
    public int lastSevenDaysComments;
    /**
     * Kept as a string; getString also turns a JSON number into its text.
     */
    public String overallAccuracy;
    public String topSport;
    public String topSportPercent;
    public String predictionRating;

    /**
     * Every key except prediction_rating is required and throws JSONException when missing, and
     * the counts go through getInt. optString turns a missing prediction_rating into an empty
     * string instead of null.
     */
    public static Stats fromJson(JSONObject json) throws JSONException {
        Stats stats = new Stats();
        stats.totalPredictions = json.getInt("prediction_total");
        stats.lastWeekPredictions = json.getInt("predictions_last_week");
        stats.lastSevenDaysPredictions = json.getInt("predictions_last_7days");
        stats.totalComments = json.getInt("comments_total");
        stats.lastSevenDaysComments = json.getInt("comments_last_7days");
        stats.overallAccuracy = json.getString("overall_accuracy");
        stats.topSport = json.getString("top_sport");
        stats.topSportPercent = json.getString("top_sport_percent");
        stats.predictionRating = json.optString("prediction_rating");
        return stats;
    }
}

/*
 * Parses a profile response with org.json. ProfileData.fromJson reads the envelope fields and
 * hands "data" to Data.fromJson, which builds the optional User and Stats and the PlayerExpertise
 * and WeekPrediction lists. Nothing here catches errors, so a JSONException from any nested parser
 * aborts the whole response.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileData implements Serializable {
    public static final String TAG = ProfileData.class.getSimpleName();
    public String result;
    public boolean success;
    public String returnType;
    public String type;
    public String subtype;
    public double duration;
    public Data data;

    /**
     * All seven envelope keys are required. "success" must be a boolean or the text "true" or
     * "false", and "duration" must be a number.
     */
    public static ProfileData fromJson(JSONObject json) throws JSONException {
        ProfileData profileData = new ProfileData();
        profileData.result = json.getString("result");
        profileData.success = json.getBoolean("success");
        profileData.returnType = json.getString("return_type");
        profileData.type = json.getString("type");
        profileData.subtype = json.getString("subtype");
        profileData.duration = json.getDouble("duration");
        profileData.data = Data.fromJson(json.getJSONObject("data"));
        return profileData;
    }

    public static class Data implements Serializable {
        public User user;
        public Stats stats;
        public List<PlayerExpertise> playerExpertises;
        public List<WeekPrediction> weekPredictions;

        public static Data fromJson(JSONObject json) throws JSONException {
            Data data = new Data();
            // user and stats stay null when their key is missing or JSON null.
            if (!json.isNull("user")) {
                data.user = User.fromJson(json.getJSONObject("user"));
            }
            if (!json.isNull("stats")) {
                data.stats = Stats.fromJson(json.getJSONObject("stats"));
            }
            // optJSONArray returns null when the key is absent or is not an array;
            // playerExpertises then stays null rather than empty.
            JSONArray playerExpertises = json.optJSONArray("player_expertise");
            if (playerExpertises != null) {
                // Capacity is set to the array length. A bad entry throws, and the exception
                // carries past this partly filled list.
                data.playerExpertises = new ArrayList<>(playerExpertises.length());
                for (int i = 0; i < playerExpertises.length(); i++) {
                    PlayerExpertise playerExpertise = PlayerExpertise.fromJson(playerExpertises.getJSONObject(i));
                    if (playerExpertise != null) {
                        data.playerExpertises.add(playerExpertise);
                    }
                }
            }
            // Same pattern as above: a missing "predictions_by_week" leaves weekPredictions null.
            JSONArray weekPredictionses = json.optJSONArray("predictions_by_week");
            if (weekPredictionses != null) {
                data.weekPredictions = new ArrayList<>(weekPredictionses.length());
                for (int i = 0; i < weekPredictionses.length(); i++) {
                    WeekPrediction myPlayerPredictions = WeekPrediction.fromJson(weekPredictionses.getJSONObject(i));
                    if (myPlayerPredictions != null) {
                        data.weekPredictions.add(myPlayerPredictions);
                    }
                }
            }
            return data;
        }
    }
}

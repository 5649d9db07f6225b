/*
 * Holds one player's prediction count and accuracy, read from a JSON object.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model to hold all player predictions
 */

public class PlayerExpertise implements Serializable {
    private static final String TAG = PlayerExpertise.class.getSimpleName();
    public String id;
    public String firstName;
    public String lastName;
    public int predictionCount;
    public String predictionAccuracy;

    public PlayerExpertise() {
    }

    /**
     * Parse json response to PlayerExpertise model
     */
    public static PlayerExpertise fromJson(JSONObject json) throws JSONException {
        PlayerExpertise playerExpertise = new PlayerExpertise();
        playerExpertise.id = json.getString("id");
        playerExpertise.firstName = json.getString("first_name");
        playerExpertise.lastName = json.getString("last_name");
        playerExpertise.predictionCount = json.getInt("prediction_count");
        playerExpertise.predictionAccuracy = json.getString("prediction_accuracy");
        return playerExpertise;
    }

}

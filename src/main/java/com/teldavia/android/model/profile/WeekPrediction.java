/*
 * Groups the players predicted for one sport and week, read from a JSON object.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekPrediction implements Serializable {
    private static final String TAG = WeekPrediction.class.getSimpleName();
    public int sportId;
    public String sportName;
    public int week;
    public List<Player> players;

    /**
     * sport_id, sport_name, week and players are required and throw when missing. Players that
     * Player.fromJson rejects are skipped: from three entries where one lacks "team_name", the
     * list holds two.
     */
    public static WeekPrediction fromJson(JSONObject json) throws JSONException {
        WeekPrediction weekPrediction = new WeekPrediction();
        weekPrediction.sportId = json.getInt("sport_id");
        weekPrediction.sportName = json.getString("sport_name");
        weekPrediction.week = json.getInt("week");
        JSONArray jsonArray = json.getJSONArray("players");
        weekPrediction.players = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Player player = Player.fromJson(jsonArray.getJSONObject(i));
            if (player != null) {
                weekPrediction.players.add(player);
            }
        }
        return weekPrediction;
    }
}

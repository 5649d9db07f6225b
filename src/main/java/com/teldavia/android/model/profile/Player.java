/*
 * Builds a Player and its latest prediction from a JSON object using org.json. It returns null
 * instead of throwing when a required key is missing or has the wrong type. Player.fromJson passes
 * "last_member_prediction" to LastMemberPrediction.fromJson, which turns the "direction" text into
 * a Direction. That method also accepts "comment" either as an object, which Gson parses into a
 * CommentItem, or as a plain string wrapped in one.
 */
package com.teldavia.android.model.profile;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.teldavia.android.model.comments.CommentItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player model
 */
public class Player implements Serializable {
    private static final String TAG = Player.class.getSimpleName();
    public String playerId;
    public String firstName;
    public String lastName;
    public String teamName;
    public String imageUrl;
    public LastMemberPrediction lastMemberPrediction;

    /**
     * A missing key among the five strings, or a missing "last_member_prediction" object, is
     * logged and makes the result null. Errors inside the prediction are caught by
     * LastMemberPrediction.fromJson itself, so the player then comes back with a null
     * lastMemberPrediction.
     */
    public static Player fromJson(JSONObject json) {
        Player player = new Player();
        try {
            player.playerId = json.getString("player_id");
            player.firstName = json.getString("first_name");
            player.lastName = json.getString("last_name");
            player.teamName = json.getString("team_name");
            player.imageUrl = json.getString("image_url");
            player.lastMemberPrediction = LastMemberPrediction.fromJson(json.getJSONObject("last_member_prediction"));
        } catch (JSONException e) {
            Log.e(TAG, "Error while converting to json object", e);
            player = null;
        }
        return player;
    }

    public static class LastMemberPrediction implements Serializable {
        private static final String TAG = LastMemberPrediction.class.getSimpleName();
        public String actual;
        public String value;
        /**
         * Stays LOWER when "direction" is an empty string.
         */
        public Direction direction = Direction.LOWER;
        public String statName;
        public CommentItem comment;
        public String status;

        public static LastMemberPrediction fromJson(JSONObject json) {
            LastMemberPrediction lastMemberPrediction = new LastMemberPrediction();
            try {
                lastMemberPrediction.actual = json.getString("actual");
                lastMemberPrediction.value = json.getString("value");
                String directionStr = json.getString("direction");
                Log.d(TAG, "directionStr: " + directionStr);
                if (!TextUtils.isEmpty(directionStr)) {
                    // Only the exact text "less" gives LOWER; any other non-empty value, such as
                    // "more" or "up", gives HIGHER.
                    lastMemberPrediction.direction = directionStr.equals(Direction.LOWER.getDirection()) ? Direction.LOWER : Direction.HIGHER;
                }
                lastMemberPrediction.statName = json.getString("stat_name");
                Gson gson = new GsonBuilder().create();
                try {
                    // When "comment" is a plain string, getJSONObject throws a JSONException. It
                    // is printed and swallowed, which leaves comment null for the string fallback
                    // below.
                    lastMemberPrediction.comment = gson.fromJson(json.getJSONObject("comment").toString(), CommentItem.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // "comment" may be a plain string instead of an object
                if (lastMemberPrediction.comment == null) {
                    CommentItem comment = new CommentItem();
                    // If "comment" is missing altogether, this getString throws and the outer
                    // catch makes the whole prediction null.
                    comment.comment = json.getString("comment");
                    lastMemberPrediction.comment = comment;
                }
                // isNull is true for a missing key and for a JSON null, so status stays null in
                // both cases instead of throwing.
                if (!json.isNull("status")) {
                    lastMemberPrediction.status = json.getString("status");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error while converting to json object", e);
                lastMemberPrediction = null;
            }
            return lastMemberPrediction;
        }
    }

    /**
     * Pairs each direction with the text the server sends; getDirection supplies that text for the
     * comparison in LastMemberPrediction.fromJson.
     */
    public enum Direction {
        LOWER("less"), HIGHER("more");
        private String direction;

        Direction(String dir) {
            this.direction = dir;
        }

        public String getDirection() {
            return this.direction;
        }
    }

}

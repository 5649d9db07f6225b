/*
 * Parses one ranked entry into a Serializable Lines object: fromJson reads rank and opponent, then
 * delegates the player, line and optional expert objects to the nested Player, Line and Expert
 * parsers. Inside this class the name Expert resolves to the nested Lines.Expert, not the
 * package-level Expert class, so the expert field holds the smaller record without an image or pro
 * flag.
 */
package com.teldavia.android.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Lines implements Serializable {
	public String rank;
	public Player player;
	public String opponent;
	public Line line;
	public Expert expert;

	public static Lines fromJson(JSONObject jsonObj) throws JSONException {
		Lines lines = new Lines();
		lines.rank = jsonObj.getString("rank");
		lines.opponent = jsonObj.getString("opponent");
		lines.player = Player.fromJson(jsonObj.getJSONObject("player"));
		// optJSONObject returns null when "lines" is missing or not an object, so the singular
		// "line" key is read instead; if neither exists, getJSONObject throws.
		lines.line = Line.fromJson(jsonObj.optJSONObject("lines") == null ? jsonObj.getJSONObject("line") : jsonObj.getJSONObject("lines"));
		// The expert is parsed only when it is present as a non-empty object; otherwise the field
		// stays null, so callers must check it.
		if (jsonObj.optJSONObject("expert") != null && jsonObj.optJSONObject("expert").length() != 0) {
			lines.expert = Expert.fromJson(jsonObj.getJSONObject("expert"));
		}

		return lines;
	}

	public static class Player implements Serializable {
		public long id;
		public String name;
		public String imageUrl;
		public String team;

		public static Player fromJson(JSONObject jsonObj) throws JSONException {
			Player player = new Player();
			// optString yields an empty string for a missing id, so in that case the id comes from
			// "player_id".
			player.id = jsonObj.getLong(TextUtils.isEmpty(jsonObj.optString("id")) ? "player_id" : "id");
			player.name = jsonObj.getString("name");
			player.imageUrl = jsonObj.getString("image_url");
			player.team = jsonObj.getString("team");
			return player;
		}
	}

	public static class Expert implements Serializable {
		public String id;
		public String username;
		public String accuracy;
		public int totalPredictions;
		public String lastPredictionDate;

		public static Expert fromJson(JSONObject jsonObj) throws JSONException {
			Expert expert = new Expert();
			expert.id = jsonObj.getString("id");
			expert.username = jsonObj.getString("username");
			expert.accuracy = jsonObj.getString("accuracy");
			// last_prediction_dt is optional; without it lastPredictionDate stays null.
			if (jsonObj.has("last_prediction_dt")) {
				expert.lastPredictionDate = jsonObj
						.getString("last_prediction_dt");
			}
			expert.totalPredictions = jsonObj.getInt("total_predictions");
			return expert;
		}
	}

	public static class Line implements Serializable {
		public String name;
		public String predicted;
		public String actual;

		public static Line fromJson(JSONObject jsonObj) throws JSONException {
			Line line = new Line();
			line.name = jsonObj.getString("name");
			line.predicted = jsonObj.getString("predicted");
			line.actual = jsonObj.getString("actual");
			return line;
		}
	}
}

/*
 * Parses the lines response the same way ExpertsData parses experts. fromJson reads the envelope,
 * then Data.fromJson builds a numerically sorted game range list, a map from each key of the
 * "lines" object to its parsed Lines entries, and the position names. PositionName is shared with
 * ExpertsData, which calls its fromJson on its own data object. Missing required keys raise
 * JSONException from org.json's getters.
 */
package com.teldavia.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinesData implements Serializable {

	public static final String TAG = "LinesData";
	public String result;
	public boolean success;
	public String returnType;
	public String type;
	public String subtype;
	public double duration;
	public Data data;

	public static class PositionName implements Serializable {
		public String key;
		public String value;

		public static ArrayList<PositionName> fromJson(JSONObject jsonObj) throws JSONException {
			ArrayList<PositionName> positionNames = new ArrayList<PositionName>();
			JSONArray positionNamesJson = jsonObj
					.getJSONArray("position_names");
			for (int i = 0; i < positionNamesJson.length(); i++) {
				PositionName positionName = new PositionName();
				// Each array element is expected to be a one-entry object such as
				// {"QB":"Quarterback"}. Only the key returned first is used, giving key "QB" and
				// value "Quarterback", and an empty element makes next() throw
				// NoSuchElementException.
				String key = positionNamesJson.getJSONObject(i)
						.keys().next();
				String value = positionNamesJson.getJSONObject(i).getString(
						key);
				positionName.key = key;
				positionName.value = value;
				positionNames.add(positionName);
			}
			return positionNames;
		}

		/**
		 * Returns the value, not the key, so string conversion of a PositionName shows the value
		 * text.
		 */
		@Override
		public String toString() {
			return value;
		}
	}

	public static class Data implements Serializable {
		public String gameRange;
		public ArrayList<GameRangeAvailableItem> gameRangesAvailable = new ArrayList<GameRangeAvailableItem>();
		public String helpText;
		public String emptyText;
		public HashMap<String, ArrayList<Lines>> lines;
		public ArrayList<PositionName> positionNames;

		public static Data fromJson(JSONObject jsonObj) throws JSONException {
			Data data = new Data();
			data.gameRange = jsonObj.getString("game_range");
			JSONObject gameRanges = jsonObj.getJSONObject("game_ranges_available");
			Iterator<?> iterator = gameRanges.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				data.gameRangesAvailable.add(new GameRangeAvailableItem(key, gameRanges.getString(key)));

			}
			// Same numeric ordering as in ExpertsData: ids "10" and "2" sort as 2 then 10, and a
			// non-numeric id throws NumberFormatException.
			Collections.sort(data.gameRangesAvailable, new Comparator<GameRangeAvailableItem>() {
				@Override
				public int compare(GameRangeAvailableItem weekList, GameRangeAvailableItem weekList2) {
					return Integer.parseInt(weekList.getId()) - Integer.parseInt(weekList2.getId());
				}

			});
			data.helpText = jsonObj.getString("help_text");
			data.emptyText = jsonObj.getString("empty_text");
			// Starts as an empty map, so an absent or JSON-null "lines" key still leaves a usable,
			// non-null map.
			data.lines = new HashMap<String, ArrayList<Lines>>();
			if (!jsonObj.isNull("lines")) {
				JSONObject linesJson = jsonObj.getJSONObject("lines");
				JSONArray linesJsonNames = linesJson.names();
				// Replaced with a map sized to the key count; names() is null for an empty object,
				// which gives a zero size and skips the loop below.
				data.lines = new HashMap<String, ArrayList<Lines>>(
						linesJsonNames == null ? 0 : linesJsonNames.length());
				for (int i = 0; linesJsonNames != null && i < linesJsonNames.length(); i++) {
					JSONArray jsonArray = linesJson
							.getJSONArray(linesJsonNames.getString(i));
					ArrayList<Lines> linesList = new ArrayList<Lines>(
							jsonArray.length());
					for (int s = 0; s < jsonArray.length(); s++) {
						linesList.add(Lines.fromJson(jsonArray.getJSONObject(s)));
					}
					data.lines.put(linesJsonNames.getString(i), linesList);
				}
			}

			data.positionNames = PositionName.fromJson(jsonObj);
			return data;
		}
	}

	public static LinesData fromJson(JSONObject jsonObj) throws JSONException {
		LinesData linesData = new LinesData();
		linesData.result = jsonObj.getString("result");
		linesData.success = jsonObj.getBoolean("success");
		linesData.returnType = jsonObj.getString("return_type");
		linesData.type = jsonObj.getString("type");
		linesData.subtype = jsonObj.getString("subtype");
		linesData.duration = jsonObj.getDouble("duration");
		JSONObject dataJson = jsonObj.getJSONObject("data");
		linesData.data = Data.fromJson(dataJson);
		return linesData;
	}
}

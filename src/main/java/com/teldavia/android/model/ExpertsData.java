/*
 * Parses the experts response into a Serializable tree: the static fromJson reads the envelope
 * fields, then hands the nested "data" object to Data.fromJson. Data collects the available game
 * ranges into a numerically sorted list and groups Expert records under each key of the "experts"
 * object. It also reuses LinesData.PositionName to read the position names from the same object.
 * All reads use org.json's throwing getters, so any missing required key ends the parse with
 * JSONException.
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

public class ExpertsData implements Serializable {

	public static final String TAG = "ExpertsData";
	public String result;
	public boolean success;
	public String returnType;
	public String type;
	public String subtype;
	public double duration;
	public Data data;

	public static class Data implements Serializable {
		public String gameRange;
		public ArrayList<GameRangeAvailableItem> gameRangesAvailable = new ArrayList<GameRangeAvailableItem>();
		public String helpText;
		public String emptyText;
		public HashMap<String, ArrayList<Expert>> experts;
		public ArrayList<LinesData.PositionName> positionNames;

		public static Data fromJson(JSONObject jsonObj) throws JSONException {
			Data data = new Data();
			data.gameRange = jsonObj.getString("game_range");
			JSONObject gameRanges = jsonObj.getJSONObject("game_ranges_available");
			Iterator<?> iterator = gameRanges.keys();

			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				data.gameRangesAvailable.add(new GameRangeAvailableItem(key, gameRanges.getString(key)));

			}


			// Sorts ascending by the integer parsed from each item's getId(). Ids "10" and "2"
			// therefore end up as 2 then 10 rather than in text order, and an id that is not a
			// number throws NumberFormatException.
			Collections.sort(data.gameRangesAvailable, new Comparator<GameRangeAvailableItem>() {
				@Override
				public int compare(GameRangeAvailableItem weekList, GameRangeAvailableItem weekList2) {
					return Integer.parseInt(weekList.getId()) - Integer.parseInt(weekList2.getId());
				}
			});		

			data.helpText = jsonObj.getString("help_text");
			data.emptyText = jsonObj.getString("empty_text");
			data.experts = new HashMap<String, ArrayList<Expert>>();
			// isNull is true both for an absent key and for an explicit JSON null; in either case
			// experts stays an empty map rather than null.
			if (!jsonObj.isNull("experts")) {
				JSONObject expertsJson = jsonObj.getJSONObject("experts");
				JSONArray expertsJsonNames = expertsJson.names();
				// names() returns null for an empty object, so the guard leaves the map empty;
				// otherwise each key maps to its array's experts in array order.
				for (int i = 0; expertsJsonNames != null && i < expertsJsonNames.length(); i++) {
					JSONArray jsonArray = expertsJson
							.getJSONArray(expertsJsonNames.getString(i));
					ArrayList<Expert> expertsList = new ArrayList<Expert>(
							jsonArray.length());
					for (int s = 0; s < jsonArray.length(); s++) {
						expertsList.add(Expert.fromJson(jsonArray
								.getJSONObject(s)));
					}
					data.experts.put(expertsJsonNames.getString(i), expertsList);
				}
			}
			data.positionNames = LinesData.PositionName.fromJson(jsonObj);
			return data;
		}
	}

	public static ExpertsData fromJson(JSONObject jsonObj) throws JSONException {
		ExpertsData expertsData = new ExpertsData();
		expertsData.result = jsonObj.getString("result");
		expertsData.success = jsonObj.getBoolean("success");
		expertsData.returnType = jsonObj.getString("return_type");
		expertsData.type = jsonObj.getString("type");
		expertsData.subtype = jsonObj.getString("subtype");
		expertsData.duration = jsonObj.getDouble("duration");

		JSONObject dataJson = jsonObj.getJSONObject("data");
		expertsData.data = Data.fromJson(dataJson);
		return expertsData;
	}
}

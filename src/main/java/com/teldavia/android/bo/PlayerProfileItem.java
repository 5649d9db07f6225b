/*
 * Holds a player's profile and links, plus statistics and counts. fromJson fills only the
 * biographical part from a JSON object. Every other field stays unset for callers to fill.
 */
package com.teldavia.android.bo;

import android.util.Log;

import com.teldavia.android.model.FeedItem;
import com.teldavia.android.model.NewsItemStatistics;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProfileItem extends FeedItem {

	
	private static final String LOG_TAG = PlayerProfileItem.class.getSimpleName();
	
	public String Team;
	public String HeightWeight;
	public String BirthDate;
	public String Experience;
	public String Sport;
	public String College;
	public String JerseyNo;
	public String YoutubeLink;
	public String TwitterLink;
	public String BlogLink;
	public String GoogleLink;
	public String WikipediaLink;
	public String ImageContent;
	public boolean IsFavorite;
	
	public NewsItemStatistics statistics;

	public String NewsCount;
	public String CommentsCount;
	public String ImageUrl;
	public String StatsLink;

	/**
	 * Reads birth_date, experience, sport, college and jersey_num. If any one is missing, the
	 * error is logged and null is returned, so callers must check for null. On success, team,
	 * links, image and counts remain null.
	 */
	public static PlayerProfileItem fromJson(JSONObject json){
		PlayerProfileItem profileData = new PlayerProfileItem();
		try {
			profileData.BirthDate = json.getString("birth_date");
			profileData.Experience = json.getString("experience");
			profileData.Sport = json.getString("sport");
			profileData.College = json.getString("college");
			profileData.JerseyNo = json.getString("jersey_num");

		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error while converting to json object", e);
			profileData = null;
		}
		return profileData;
	}
	
}

/*
 * Serializable expert record built from a JSON object by fromJson, which reads rank, id, username,
 * accuracy, total predictions, image URL and the pro flag.
 */
package com.teldavia.android.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Expert implements Serializable {
	public String rank;
	public String id;
	public String username;
	public String accuracy;
	public int totalPredictions;
	public String imageUrl;
	public boolean isPro;

	/**
	 * Every key is required: org.json's get methods throw JSONException when a key is missing or
	 * its value cannot be converted, so one absent field aborts the whole parse.
	 */
	public static Expert fromJson(JSONObject jsonObj) throws JSONException {
		Expert expert = new Expert();
		expert.rank = jsonObj.getString("rank");
		expert.id = jsonObj.getString("id");
		expert.username = jsonObj.getString("username");
		expert.accuracy = jsonObj.getString("accuracy");
		expert.totalPredictions = jsonObj.getInt("total_predictions");
		expert.imageUrl = jsonObj.getString("image_url");
		expert.isPro = jsonObj.getBoolean("is_pro");
		return expert;
	}
}

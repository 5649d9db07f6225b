/*
 * Gson-mapped envelope of a server response, with each field bound to its JSON key by
 * @SerializedName and duration kept as a string rather than a number.
 */
package com.teldavia.android.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponseItem {

	@SerializedName("result")
	public String result;

	@SerializedName("success")
	public boolean success;

	@SerializedName("return_type")
	public String return_type;

	@SerializedName("type")
	public String type;

	@SerializedName("subtype")
	public String subtype;

	@SerializedName("duration")
	public String duration;
}

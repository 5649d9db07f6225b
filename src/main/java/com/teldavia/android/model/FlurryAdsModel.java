/*
 * Gson-mapped ad placement settings holding page, append and prefix strings.
 */
package com.teldavia.android.model;

import com.google.gson.annotations.SerializedName;

public class FlurryAdsModel {

	@SerializedName("page")
	public String page;

	@SerializedName("append")
	public String append;

	@SerializedName("prefix")
	public String prefix;
}

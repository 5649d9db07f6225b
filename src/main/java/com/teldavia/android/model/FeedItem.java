/*
 * Serializable feed entry whose id, item id, name, position and details URL are bound to JSON keys
 * by Gson; Type and isMoreItem carry no such annotation, and isMoreItem starts as false.
 */
package com.teldavia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedItem implements Serializable {

	private static final long serialVersionUID = 2009121400001L;

	@SerializedName("newsitem_id")
	public String ID;

	@SerializedName("pid")
	public String ItemID;

	@SerializedName("pname")
	public String Name;

	@SerializedName("position")
	public String Position;

	@SerializedName("details_url")
	public String DetailsUrl;

	public int Type;

	public boolean isMoreItem = false;

}

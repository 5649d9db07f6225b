/*
 * Plain serializable record of the fields common to feed entries; isMoreItem starts false.
 */
package com.teldavia.android.bo;

import java.io.Serializable;

public class FeedItem implements Serializable {

	private static final long serialVersionUID = 2009121400001L;

	public int Type;
	public String ID;
	public String ItemID;
	public String Name;
	public String DetailsUrl;
	public String Position;
	public boolean isMoreItem = false;
}

package com.teldavia.android.bo;

/**
 * A followed player as FavoriteItemHandler reads it from the favorites XML.
 */
public class FavoriteItem {

	private String id;
	private String name;
	private String position;
	private String image;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setImage(String image) {
		this.image = image;
	}
}

/*
 * Gson-mapped paging info for comments; page is an int, while total_items and next_items are kept
 * as strings.
 */
package com.teldavia.android.model;

import com.google.gson.annotations.SerializedName;

public class CommentsPagination {
	
	@SerializedName("page")
	public int page;

	@SerializedName("total_items")
	public String totalItems;
	
	@SerializedName("next_items")
	public String nextItems;
}

/*
 * Callback through which a loader thread delivers fetched feed data.
 */
package com.teldavia.android.activity;

public interface IPlayerLineView {
	public void UpdateArray(Object FeedObject , boolean isMoreItems);
}

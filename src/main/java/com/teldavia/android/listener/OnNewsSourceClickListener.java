/*
 * Callback for a news source click, passing a boolean state and the source id.
 */
package com.teldavia.android.listener;

public interface OnNewsSourceClickListener {
	public void onNewsSourceClickListener(boolean state, String sourceId);
}

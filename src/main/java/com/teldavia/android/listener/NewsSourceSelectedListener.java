/*
 * Callback that hands over the list of NewsSourceState entries chosen as selected news sources.
 */
package com.teldavia.android.listener;

import com.teldavia.android.model.NewsSourceState;

import java.util.ArrayList;

public interface NewsSourceSelectedListener {
	public void onNewsSourceSelected(
			ArrayList<NewsSourceState> selectedNewsSources);
}

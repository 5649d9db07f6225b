/*
 * Holds one page of news feed content: the list items, two lists of integer indexes for ads, an
 * optional map of PLAdsItem entries by index, and a next-items count. The constructor fills the
 * lists, while the ad map and the count are set separately.
 */
package com.teldavia.android.model;

import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsFeedData {

	private ArrayList<NewsListItem> newsListItems;
	private ArrayList<Integer> flurryAdsIndexes;
	private ArrayList<Integer> mopubAdsIndexes;
	private HashMap<Integer, PLAdsItem> internalAdsItems;

	private int nextItems;

	/**
	 * The lists are stored as given, without copying, so later changes by the caller show through
	 * the getters; internalAdsItems stays null and nextItems stays 0 until their setters run.
	 */
	public NewsFeedData(ArrayList<NewsListItem> newsListItems,
			ArrayList<Integer> flurryAdsIndexes, ArrayList<Integer> mopubAdsIndexes) {
		super();
		this.newsListItems = newsListItems;
		this.flurryAdsIndexes = flurryAdsIndexes;
		this.mopubAdsIndexes = mopubAdsIndexes;
	}

	public ArrayList<NewsListItem> getNewsListItems() {
		return newsListItems;
	}

	public ArrayList<Integer> getFlurryAdsIndexes() {
		return flurryAdsIndexes;
	}

	public ArrayList<Integer> getMopubAdsIndexes() {
		return mopubAdsIndexes;
	}

	public void setInternalAdsItems(HashMap<Integer, PLAdsItem> internalAdsItems) {
		this.internalAdsItems = internalAdsItems;
	}

	public HashMap<Integer, PLAdsItem> getInternalAdsItems() {
		return internalAdsItems;
	}

	public int getNextItems() {
		return nextItems;
	}

	public void setNextItems(int nextItems) {
		this.nextItems = nextItems;
	}
}

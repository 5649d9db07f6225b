/*
 * Pairs a page of news list items with the count of items still to load. It is built directly by
 * callers rather than parsed by Gson.
 */
package com.teldavia.android.model.player;

import com.teldavia.android.model.NewsListItem;

import java.util.ArrayList;

public class PlayerProfileNewsData {

    private ArrayList<NewsListItem> newsListItems;
    private int nextItems;

    /**
     * Stores the given list reference without copying, so later changes to that list show through
     * getNewsListItems.
     */
    public PlayerProfileNewsData(ArrayList<NewsListItem> newsListItems, int nextItems) {
        this.newsListItems = newsListItems;
        this.nextItems = nextItems;
    }

    public ArrayList<NewsListItem> getNewsListItems() {
        return newsListItems;
    }

    public int getNextItems() {
        return nextItems;
    }
}

/*
 * Keeps one process-wide slot for the news list that openNewsViewPager sets just before starting
 * the news screen, so the list is handed over outside the Intent.
 */
package com.teldavia.android.utils;

import com.teldavia.android.model.NewsListItem;

import java.util.ArrayList;

public class ViewPagerItemsHolder {
    private static final ViewPagerItemsHolder sInstance = new ViewPagerItemsHolder();

    private ArrayList<NewsListItem> mNewsListItems = null;

    public static ViewPagerItemsHolder getInstance() {
        return (sInstance != null) ? sInstance
                : new ViewPagerItemsHolder();
    }

    public void addNewsListItems(ArrayList<NewsListItem> items) {
        // Replaces any earlier list by storing the caller's reference. The slot stays null until
        // the first call.
        this.mNewsListItems = items;
    }

    public ArrayList<NewsListItem> getNewsListItems() {
        return mNewsListItems;
    }

}

/*
 * Holds a NewsFeedData reference supplied at construction and returns it unchanged from its single
 * getter.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.NewsFeedData;

public class NewsFeedLoadedEvent {

    private NewsFeedData newsFeedData;

    public NewsFeedLoadedEvent(NewsFeedData newsFeedData) {
        this.newsFeedData = newsFeedData;
    }

    public NewsFeedData getNewsFeedData() {
        return newsFeedData;
    }
}

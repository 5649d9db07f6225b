/*
 * Carries a NewsFeedData under the name subNewsFeedData. It is a separate type from
 * NewsFeedLoadedEvent even though both hold the same payload class.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.NewsFeedData;

public class SubNewsFeedLoadedEvent {

    private NewsFeedData subNewsFeedData;

    public SubNewsFeedLoadedEvent(NewsFeedData newsFeedData) {
        this.subNewsFeedData = newsFeedData;
    }

    public NewsFeedData getSubNewsFeedData() {
        return subNewsFeedData;
    }
}

/*
 * Wraps one NewsItemResponse, set once by the constructor. getNewsItemResponse returns that same
 * reference, and no method replaces it.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.newsitem.NewsItemResponse;

public class NewsItemWithCommentsLoaded {

    private NewsItemResponse newsItemResponse;

    public NewsItemWithCommentsLoaded(NewsItemResponse newsItemResponse){
        this.newsItemResponse = newsItemResponse;
    }

    public NewsItemResponse getNewsItemResponse() {
        return newsItemResponse;
    }
}

/*
 * Labels which of three news feed variants a value refers to.
 */
package com.teldavia.android.mvp.utils;

public enum NewsFeedType {
    NEWS_FEED,
    SUB_NEWS_FEED,
    FOLLOWED_NEWS_FEED
}

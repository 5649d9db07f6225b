/*
 * Marks a news item as either a regular entry or web content.
 */
package com.teldavia.android.mvp.utils;

public enum NewsItemType {
    REGULAR,
    WEB
}

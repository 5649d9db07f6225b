/*
 * Response wrapper whose "data" object is parsed as NewsItem rather than NewsItemData; the other
 * fields come from BaseResponseItem.
 */
package com.teldavia.android.model.newsitem;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;
import com.teldavia.android.model.NewsItem;

public class NewsItemResponse extends BaseResponseItem {

    @SerializedName("data")
    private NewsItem newsItemData;

    public NewsItem getNewsItemData() {
        return newsItemData;
    }
}

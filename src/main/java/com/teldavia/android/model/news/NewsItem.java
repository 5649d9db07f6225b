/*
 * Gson model of a news response whose JSON "data" object fills newsItemData.
 */
package com.teldavia.android.model.news;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

public class NewsItem extends BaseResponseItem {
    @SerializedName("data")
    public NewsItemData newsItemData;
}

/*
 * Gson model for the ads block of a comments response, holding one ad item read from the
 * "item_bottom" key.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.utils.ads.PLAdsItem;

public class Ads {

    @SerializedName("item_bottom")
    private PLAdsItem itemBottom;

    public PLAdsItem getItemBottom() {
        return itemBottom;
    }

    public void setItemBottom(PLAdsItem itemBottom) {
        this.itemBottom = itemBottom;
    }
}

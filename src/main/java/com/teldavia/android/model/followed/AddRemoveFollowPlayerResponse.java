/*
 * Adds a String "data" payload to what BaseResponseItem carries; it is null when the key is
 * absent.
 */
package com.teldavia.android.model.followed;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

public class AddRemoveFollowPlayerResponse extends BaseResponseItem{

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }

}

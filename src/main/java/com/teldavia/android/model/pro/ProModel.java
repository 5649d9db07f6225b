/*
 * Adds to the base response a config hash and a data block holding a message. Both stay null when
 * their keys are absent.
 */
package com.teldavia.android.model.pro;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

public class ProModel extends BaseResponseItem {

    @SerializedName("expected_config_hash")
    private String expectedConfigHash;

    public String getExpectedConfigHash() {
        return expectedConfigHash;
    }
    @SerializedName("data")
    private ProModelData data;

    public ProModelData getData() {
        return data;
    }
}

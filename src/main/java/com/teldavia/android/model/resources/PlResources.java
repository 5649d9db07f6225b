/*
 * Gson model of a resources response; its "data" block maps to ResourcesData, and getResourcesData
 * returns null when that block is absent.
 */
package com.teldavia.android.model.resources;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

/**
 * Model class for PlResources json response
 */

public class PlResources extends BaseResponseItem {

    @SerializedName("data")
    private ResourcesData resourcesData;

    public ResourcesData getResourcesData() {
        return resourcesData;
    }
}

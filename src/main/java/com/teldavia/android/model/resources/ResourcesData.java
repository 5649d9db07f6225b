package com.teldavia.android.model.resources;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class for data block of resources json response
 */

public class ResourcesData {

    /**
     * Null, not empty, when "categories" is absent.
     */
    @SerializedName("categories")
    private ArrayList<ResourcesCategory> resourcesCategories;

    public ArrayList<ResourcesCategory> getResourcesCategories() {
        return resourcesCategories;
    }
}

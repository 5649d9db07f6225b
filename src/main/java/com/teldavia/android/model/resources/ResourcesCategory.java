/*
 * Gson model filled from a category object's "category", "icon" and "resources" keys; a field
 * stays null when its key is absent.
 */
package com.teldavia.android.model.resources;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Entry of data.categories: a titled group of resources with an icon.
 */
public class ResourcesCategory {

    @SerializedName("category")
    private String category;
    @SerializedName("icon")
    private String icon;
    @SerializedName("resources")
    private ArrayList<ResourceItem> resourceItems;

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the stored list itself, so caller changes show in this object.
     */
    public ArrayList<ResourceItem> getResourceItems() {
        return resourceItems;
    }
}

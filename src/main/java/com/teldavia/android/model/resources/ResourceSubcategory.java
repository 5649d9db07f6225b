/*
 * Gson model of one resource subcategory, whose private fields Gson fills by their annotated keys.
 * The getters return the fields as stored, so getResourceItems is null when "resources" is absent.
 */
package com.teldavia.android.model.resources;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class for resources subcategory
 */

public class ResourceSubcategory {

    @SerializedName("id")
    private String id;

    @SerializedName("category")
    private String category;

    @SerializedName("resources")
    private ArrayList<ResourceItem> resourceItems;

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<ResourceItem> getResourceItems() {
        return resourceItems;
    }
}

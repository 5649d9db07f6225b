package com.teldavia.android.model.resources;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One resource of a category. An http(s) url opens in the in-app browser, a mailto: url opens
 * mail. Serializable because the list travels in an intent extra.
 */
public class ResourceItem implements Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("icon")
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}

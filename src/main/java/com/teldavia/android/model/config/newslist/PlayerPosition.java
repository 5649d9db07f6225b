/*
 * A player position option with a display label from "display_name" and a separate "filter_name"
 * value; both are fixed once built.
 */
package com.teldavia.android.model.config.newslist;

import com.google.gson.annotations.SerializedName;

public class PlayerPosition {

    @SerializedName("display_name")
    private String displayName;
    @SerializedName("filter_name")
    private String filterName;

    public PlayerPosition(String displayName, String filterName) {
        this.displayName = displayName;
        this.filterName = filterName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFilterName() {
        return filterName;
    }
}

package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * Entry of drafttool.submenu: the label shown in the drawer and the page it opens.
 */
public class DraftToolSubmenuItem {

    @SerializedName("display_name")
    private String displayName;
    @SerializedName("url")
    private String url;

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Draft tool section of the app config: an enabled flag and the submenu entries to show with it.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppConfigDraftTool {

    @SerializedName("enabled")
    private boolean isEnabled;

    @SerializedName("submenu")
    private ArrayList<DraftToolSubmenuItem> submenuItems;

    public AppConfigDraftTool(boolean isEnabled, ArrayList<DraftToolSubmenuItem> submenuItems) {
        this.isEnabled = isEnabled;
        this.submenuItems = submenuItems;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Returns the stored list itself, null when the submenu key is absent.
     */
    public ArrayList<DraftToolSubmenuItem> getSubmenuItems() {
        return submenuItems;
    }

}

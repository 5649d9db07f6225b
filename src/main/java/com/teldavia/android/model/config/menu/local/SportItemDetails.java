/*
 * Holds a single "enabled" flag, which stays false when Gson reads an object without that key.
 */
package com.teldavia.android.model.config.menu.local;

import com.google.gson.annotations.SerializedName;

public class SportItemDetails {

    @SerializedName("enabled")
    private boolean enabled;



    public boolean isEnabled() {
        return enabled;
    }

    public SportItemDetails(boolean enabled) {
        this.enabled = enabled;
    }
}

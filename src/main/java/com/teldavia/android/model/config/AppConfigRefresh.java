/*
 * Refresh section of the app config, holding both values as raw strings.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

public class AppConfigRefresh {

    /**
     * Kept as text rather than a boolean, so callers must parse or compare it themselves.
     */
    @SerializedName("disable_auto_refresh")
    private String disableAutoRefresh;

    @SerializedName("config_hash")
    private String configHash;

    public AppConfigRefresh(String disableAutoRefresh, String configHash) {
        this.disableAutoRefresh = disableAutoRefresh;
        this.configHash = configHash;
    }

    public String getDisableAutoRefresh() {
        return disableAutoRefresh;
    }

    public String getConfigHash() {
        return configHash;
    }

}

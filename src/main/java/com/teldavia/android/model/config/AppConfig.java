/*
 * Response item whose "data" key holds the AppConfigData tree, reached through getAppConfigData.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

public class AppConfig extends BaseResponseItem {

    @SerializedName("data")
    private AppConfigData appConfigData;

    /**
     * Lets code build a config without parsing JSON.
     */
    public AppConfig(AppConfigData appConfigData) {
        this.appConfigData = appConfigData;
    }

    public AppConfigData getAppConfigData() {
        return appConfigData;
    }

}

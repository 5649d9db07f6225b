/*
 * Root of the app configuration tree, grouping sections for refresh, pro features, news list,
 * draft tool, notifications, rating prompt, networking and menu, plus a flag for the developer
 * menu. Gson fills each field from its JSON key, and the getters return the section objects
 * themselves. A section whose key is absent stays null, so callers need to check before reading
 * it.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.config.menu.MenuConfig;
import com.teldavia.android.model.config.networking.NetworkingConfig;
import com.teldavia.android.model.config.newslist.AppConfigNewsList;
import com.teldavia.android.model.pro.ProConfig;

public class AppConfigData {

    @SerializedName("refresh")
    private AppConfigRefresh refresh;

    @SerializedName("pro_config")
    private ProConfig proConfig;

    @SerializedName("newslist")
    private AppConfigNewsList appConfigNewsList;

    @SerializedName("drafttool")
    private AppConfigDraftTool appConfigDraftTool;

    @SerializedName("notifications")
    private ConfigNotifications appConfigNotifications;

    /**
     * Read from the "rate" key and exposed through getRateConfig.
     */
    @SerializedName("rate")
    private RateConfig appConfigRate;

    @SerializedName("networking")
    private NetworkingConfig networkingConfig;

    @SerializedName("menu")
    private MenuConfig menuConfig;

    /**
     * A JSON boolean; when the key is missing it reads false.
     */
    @SerializedName("dev_menu")
    private boolean devMenuEnabled;

    /**
     * Sets five sections only; rate, networking and menu stay null and devMenuEnabled false for
     * objects built this way.
     */
    public AppConfigData(AppConfigRefresh refresh, ProConfig proConfig, AppConfigNewsList appConfigNewsList, AppConfigDraftTool appConfigDraftTool,
                         ConfigNotifications configNotifications) {
        this.refresh = refresh;
        this.proConfig = proConfig;
        this.appConfigNewsList = appConfigNewsList;
        this.appConfigDraftTool = appConfigDraftTool;
        this.appConfigNotifications = configNotifications;
    }

    public AppConfigRefresh getRefresh() {
        return refresh;
    }

    public ProConfig getProConfig() {
        return proConfig;
    }

    public AppConfigNewsList getAppConfigNewsList() {
        return appConfigNewsList;
    }

    public AppConfigDraftTool getAppConfigDraftTool() {
        return appConfigDraftTool;
    }

    public ConfigNotifications getAppConfigNotifications() {
        return appConfigNotifications;
    }

    public RateConfig getRateConfig() {
        return appConfigRate;
    }

    public NetworkingConfig getNetworkingConfig() {
        return networkingConfig;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }

    public boolean isDevMenuEnabled() {
        return devMenuEnabled;
    }
}

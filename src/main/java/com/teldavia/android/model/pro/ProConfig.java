/*
 * Holds the pro membership state and settings parsed from JSON, with nested display text in
 * ProConfigContent. Two constructors exist: a no-argument one for Gson, which also seeds a
 * default, and a full one for building a config in code. After construction, only the pro flag,
 * the content and the extension options can change.
 */
package com.teldavia.android.model.pro;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProConfig {

    @SerializedName("pro")
    private boolean pro;
    @SerializedName("pro_visible")
    private boolean proVisible;
    @SerializedName("pro_expires_dt")
    private String proExpiresDt;
    @SerializedName("pro_extendable")
    private boolean proExtendable;
    @SerializedName("app_key")
    private String appKey;
    @SerializedName("membership_type")
    private String membershipType;
    @SerializedName("submit_receipt_on_launch")
    private boolean submitReceiptOnLaunch;
    @SerializedName("has_watched_players")
    private boolean hasWatchedPlayers;
    @SerializedName("hide_my_membership")
    private boolean hideMyMemebership;
    @SerializedName("content")
    private ProConfigContent proConfigContent;

    @SerializedName("pro_extension_options")
    private ArrayList<String> proExtensionOptions;


    /**
     * Gson uses a no-argument constructor when one exists, so a response without "app_key" leaves
     * appKey as an empty string rather than null.
     */
    public ProConfig() {
        // Set defaults
        appKey = "";
    }

    /**
     * Sets every field except proExtensionOptions, which stays null until setProExtensionOptions
     * is called. All booleans sit among strings in a fixed order, so check positions when adding a
     * parameter.
     */
    public ProConfig(boolean pro, boolean proVisible, String proExpiresDt, boolean proExtendable,
                     String appKey, String membershipType, boolean submitReceiptOnLaunch,
                     boolean hasWatchedPlayers, boolean hideMyMemebership, ProConfigContent proConfigContent) {
        this.pro = pro;
        this.proVisible = proVisible;
        this.proExpiresDt = proExpiresDt;
        this.proExtendable = proExtendable;
        this.appKey = appKey;
        this.membershipType = membershipType;
        this.submitReceiptOnLaunch = submitReceiptOnLaunch;
        this.hasWatchedPlayers = hasWatchedPlayers;
        this.hideMyMemebership = hideMyMemebership;
        this.proConfigContent = proConfigContent;
    }


    public boolean isPro() {
        return pro;
    }
    /**
     * The only setter for a flag; the other booleans keep the value they had at construction or
     * parse time.
     */
    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public boolean isProVisible() {
        return proVisible;
    }

    public String getProExpiresDt() {
        return proExpiresDt;
    }

    public boolean isProExtendable() {
        return proExtendable;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getMembershipType() {
        return membershipType;
    }

    public boolean isSubmitReceiptOnLaunch() {
        return submitReceiptOnLaunch;
    }
    public boolean isHasWatchedPlayers() {
        return hasWatchedPlayers;
    }
    public boolean isHideMyMemebership() {
        return hideMyMemebership;
    }

    public ProConfigContent getProConfigContent() {
        return proConfigContent;
    }
    public void setProConfigContent(ProConfigContent proConfigContent) {
        this.proConfigContent = proConfigContent;
    }


    /**
     * Replaces the list reference as given; the getter returns that same instance.
     */
    public void setProExtensionOptions(ArrayList<String> options) {
        proExtensionOptions = options;
    }
    public ArrayList<String> getProExtensionOptions() {
        return proExtensionOptions;
    }
}

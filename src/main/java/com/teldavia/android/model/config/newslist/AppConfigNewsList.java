/*
 * News list settings per league, each under its league code, plus a flag that restricts the
 * followed news list to pro. The class has only the implicit no-arg constructor, so a missing
 * league is null and the flag defaults to false.
 */
package com.teldavia.android.model.config.newslist;

import com.google.gson.annotations.SerializedName;

public class AppConfigNewsList {

    @SerializedName("MLB")
    private ConfigNewsListItem mlb;
    @SerializedName("NFL")
    private ConfigNewsListItem nfl;
    @SerializedName("NBA")
    private ConfigNewsListItem nba;
    @SerializedName("NHL")
    private ConfigNewsListItem nhl;
    @SerializedName("restrict_followed_newslist_to_pro")
    private boolean restrictFollowedNewslistToPro;

    public ConfigNewsListItem getMlb() {
        return mlb;
    }

    public ConfigNewsListItem getNfl() {
        return nfl;
    }

    public ConfigNewsListItem getNba() {
        return nba;
    }

    public ConfigNewsListItem getNhl() {
        return nhl;
    }

    public boolean isRestrictFollowedNewslistToPro() {
        return restrictFollowedNewslistToPro;
    }

    /**
     * Lets app code override the value read from "restrict_followed_newslist_to_pro".
     */
    public void setRestrictFollowedNewslistToPro(boolean restrictFollowedNewslistToPro) {
        this.restrictFollowedNewslistToPro = restrictFollowedNewslistToPro;
    }
}

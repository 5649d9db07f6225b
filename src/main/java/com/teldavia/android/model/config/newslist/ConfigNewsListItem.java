/*
 * One league's news list options: selectable sources from "sources" and player positions from
 * "positions". The getters hand back the stored lists, so editing them or their items changes this
 * shared config.
 */
package com.teldavia.android.model.config.newslist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigNewsListItem {

    @SerializedName("sources")
    private ArrayList<NewsSource> newsSources;

    @SerializedName("positions")
    private ArrayList<PlayerPosition> playerPositions;

    public ArrayList<NewsSource> getNewsSources() {
        return newsSources;
    }

    public ArrayList<PlayerPosition> getPlayerPositions() {
        return playerPositions;
    }

    public ConfigNewsListItem(ArrayList<NewsSource> newsSources, ArrayList<PlayerPosition> playerPositions) {
        this.newsSources = newsSources;
        this.playerPositions = playerPositions;
    }
}

/*
 * Receives the paged player list from a Gson-parsed response, along with its totals and timing.
 * The three counters stay raw strings, so a caller must parse them before doing arithmetic.
 */
package com.teldavia.android.model.player;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayersData {

    @SerializedName("total_items")
    private String totalItems;
    @SerializedName("next_items")
    private String nextItems;
    @SerializedName("duration")
    private String duration;
    /**
     * Stays null when the response has no "players" key, because nothing here sets a default.
     */
    @SerializedName("players")
    private ArrayList<Player> players;


    public String getTotalItems() {
        return totalItems;
    }
    public String getNextItems() {
        return nextItems;
    }
    public String getDuration() {
        return duration;
    }
    public ArrayList<Player> getPlayers() {
        return players;
    }
}

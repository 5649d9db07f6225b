/*
 * Holds the "players" array, parsed by Gson into PlayerItem entries.
 */
package com.teldavia.android.model.players;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayersData {
    @SerializedName("players")
    public ArrayList<PlayerItem> players;
}

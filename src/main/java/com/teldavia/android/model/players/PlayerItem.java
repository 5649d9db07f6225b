/*
 * Gson model of one player entry, mapping the pid, position and pname keys to fields.
 */
package com.teldavia.android.model.players;

import com.google.gson.annotations.SerializedName;

public class PlayerItem {
    @SerializedName("pid")
    public String playerId;

    @SerializedName("position")
    public String position;

    @SerializedName("pname")
    public String playerName;
}

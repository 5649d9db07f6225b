/*
 * Holds the "players" array as FollowedPlayer objects; the getter returns the stored list, or null
 * if the key is absent.
 */
package com.teldavia.android.model.followed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyFollowedPlayersData {

    @SerializedName("players")
    private ArrayList<FollowedPlayer> followedPlayers;

    public ArrayList<FollowedPlayer> getFollowedPlayers() {
        return followedPlayers;
    }
}

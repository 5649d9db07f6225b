/*
 * Carries a FollowedPlayer list. The getter returns the same ArrayList, so changes a receiver
 * makes affect every holder.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.followed.FollowedPlayer;

import java.util.ArrayList;

public class MyFollowedPlayersLoaded {

    private ArrayList<FollowedPlayer> followedPlayers;

    public MyFollowedPlayersLoaded(ArrayList<FollowedPlayer> followedPlayers) {
        this.followedPlayers = followedPlayers;
    }

    public ArrayList<FollowedPlayer> getFollowedPlayers() {
        return followedPlayers;
    }
}

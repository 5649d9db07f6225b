/*
 * Pairs a sport type string with a Player list, both set at construction. getPlayers returns the
 * list itself, not a copy.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.player.Player;

import java.util.ArrayList;

public class PlayersLoaded {

    private String sportType;
    private ArrayList<Player> players;

    public PlayersLoaded(String sportType, ArrayList<Player> players) {
        this.sportType = sportType;
        this.players = players;
    }

    public String getSportType() {
        return sportType;
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }
}

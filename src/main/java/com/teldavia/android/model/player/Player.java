package com.teldavia.android.model.player;

import com.google.gson.annotations.SerializedName;

/**
 * Entry of the player list (data.players), also rebuilt from the recent players table. pid, pname
 * and position fill id, name and position; the recent flag and the search match count are local.
 */
public class Player {

    @SerializedName("pid")
    private String id;
    @SerializedName("pname")
    private String name;
    @SerializedName("position")
    private String position;

    private transient boolean recent;
    private transient int matchCount;

    public Player(String id, String name, String position) {
        this.id = id;
        this.name = name;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public boolean isRecent() {
        return recent;
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public void resetMatchCount() {
        matchCount = 0;
    }

    public void incrementMatchCount() {
        matchCount++;
    }
}

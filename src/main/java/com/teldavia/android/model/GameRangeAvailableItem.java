package com.teldavia.android.model;

import java.io.Serializable;

/**
 * One entry of game_ranges_available in lines and experts: the key (a whole number, e.g. "2")
 * and its label (e.g. "Week 2").
 */
public class GameRangeAvailableItem implements Serializable {

    private String id;
    private String name;

    public GameRangeAvailableItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

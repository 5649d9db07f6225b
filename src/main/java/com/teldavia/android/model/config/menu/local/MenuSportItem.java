/*
 * Pairs a league's two menu flags, "lines" and "experts", each wrapped in a SportItemDetails.
 */
package com.teldavia.android.model.config.menu.local;

import com.google.gson.annotations.SerializedName;

public class MenuSportItem {

    @SerializedName("lines")
    private SportItemDetails lines;
    @SerializedName("experts")
    private SportItemDetails experts;

    public SportItemDetails getLines() {
        return lines;
    }

    public SportItemDetails getExperts() {
        return experts;
    }

    /**
     * With no no-arg constructor, Gson does not run this, so a league object that lacks "lines"
     * leaves lines null.
     */
    public MenuSportItem(boolean lines, boolean experts) {
        this.lines = new SportItemDetails(lines);
        this.experts = new SportItemDetails(experts);
    }
}

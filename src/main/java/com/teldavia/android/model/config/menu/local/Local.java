/*
 * Per-league menu switches for MLB, NFL, NBA and NHL, keyed by the league code in JSON, where each
 * league has "lines" and "experts" flags.
 */
package com.teldavia.android.model.config.menu.local;

import com.google.gson.annotations.SerializedName;

public class Local {

    @SerializedName("MLB")
    private MenuSportItem mlb;
    @SerializedName("NFL")
    private MenuSportItem nfl;
    @SerializedName("NBA")
    private MenuSportItem nba;
    @SerializedName("NHL")
    private MenuSportItem nhl;

    public MenuSportItem getMlb() {
        return mlb;
    }

    public MenuSportItem getNfl() {
        return nfl;
    }

    public MenuSportItem getNba() {
        return nba;
    }

    public MenuSportItem getNhl() {
        return nhl;
    }

    /**
     * Defaults: NFL and NBA enable both flags, while MLB and NHL enable neither. Gson calls this
     * no-arg constructor, so a league key missing from JSON keeps its default, and a present key
     * replaces that league's whole item.
     */
    public Local() {
        mlb = new MenuSportItem(false, false);

        nfl = new MenuSportItem(true, true);

        nba = new MenuSportItem(true, true);

        nhl = new MenuSportItem(false, false);
    }
}

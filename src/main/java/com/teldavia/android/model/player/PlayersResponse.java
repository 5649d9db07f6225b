/*
 * Wraps the players payload under "data" in the shared base response. It also carries a sport
 * value that the app sets itself and that is kept beside the parsed data.
 */
package com.teldavia.android.model.player;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

public class PlayersResponse extends BaseResponseItem {

    @SerializedName("data")
    private PlayersData playersData;
    /**
     * Has no SerializedName key, unlike playersData, and is written through setSelectedSport.
     */
    private String selectedSport;

    public PlayersData getPlayersData() {
        return playersData;
    }

    public String getSelectedSport() {
        return selectedSport;
    }

    public void setSelectedSport(String selectedSport) {
        this.selectedSport = selectedSport;
    }
}

/*
 * Response wrapper whose "data" object holds the followed-player list, on top of what
 * BaseResponseItem carries; the getter returns null if "data" is missing.
 */
package com.teldavia.android.model.followed;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

public class MyFollowedPlayers extends BaseResponseItem{

    @SerializedName("data")
    private MyFollowedPlayersData myFollowedPlayersData;

    public MyFollowedPlayersData getMyFollowedPlayersData() {
        return myFollowedPlayersData;
    }
}

/*
 * Gson root of a players list response; its "data" object fills playersData.
 */
package com.teldavia.android.model.players;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

public class PlayersListData extends BaseResponseItem {
    @SerializedName("data")
    public PlayersData playersData;
}

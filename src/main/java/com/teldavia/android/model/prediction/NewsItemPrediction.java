package com.teldavia.android.model.prediction;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a player prediction card in a news item. Every value is a raw string, including
 * the favorite flag and the position, so callers must convert them before use.
 */
public class NewsItemPrediction {

    @SerializedName("lines")
    public Lines lines;
    @SerializedName("is_favorite")
    public String isFavorite;
    @SerializedName("status")
    public String status;
    @SerializedName("title")
    public String title;
    @SerializedName("position")
    public String position;
    @SerializedName("player_image_url")
    public String playerImageUrl;
    @SerializedName("player_name")
    public String playerName;
    @SerializedName("player_id")
    public String playerId;

}

/*
 * Every field is kept as the raw JSON string, including week, year and game time, so callers
 * convert them; Serializable lets it travel inside a serialized CommentItem.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class defines the predictions related to a certain player.
 */
public class CommentPrediction implements Serializable {

  @SerializedName("value")
  public String value;
  @SerializedName("direction")
  public String direction;
  @SerializedName("id")
  public String id;
  @SerializedName("game_time")
  public String gameTime;
  @SerializedName("vs")
  public String vs;
  @SerializedName("player_id")
  public String playerId;
  @SerializedName("type_id")
  public String typeId;
  @SerializedName("week")
  public String week;
  @SerializedName("year")
  public String year;
}

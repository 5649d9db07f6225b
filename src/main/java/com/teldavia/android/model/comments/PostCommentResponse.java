/*
 * Envelope for a post-comment reply; its boolean success is separate from data.isSuccess(), which
 * reads a string field inside the nested CommentItemData.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;

public class PostCommentResponse {
  @SerializedName("result")
  public String result;
  @SerializedName("subtype")
  public String subtype;
  @SerializedName("success")
  public boolean success;
  @SerializedName("duration")
  public String duration;
  @SerializedName("return_type")
  public String returnType;
  @SerializedName("data")
  public CommentItemData data;
  @SerializedName("type")
  public String type;
  @SerializedName("user_id")
  public String userId;
  @SerializedName("message")
  public String message;
}

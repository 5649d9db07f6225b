/*
 * Holds the success text, message and comment from a post-comment reply.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;

public class CommentItemData {

  @SerializedName("success")
  private String success;
  @SerializedName("message")
  private String message;
  @SerializedName("comment")
  private CommentItem commentItem;

  /**
   * Matches "true" in any case; a missing success key leaves null and throws here.
   */
  public boolean isSuccess() {
    return success.equalsIgnoreCase("true");
  }

  public String getMessage() {
    return message;
  }

  public CommentItem getCommentItem() {
    return commentItem;
  }

}

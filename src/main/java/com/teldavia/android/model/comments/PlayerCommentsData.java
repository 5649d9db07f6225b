/*
 * Holds one page of comments with its counts, the ads block and a list of comment users set after
 * parsing.
 */
package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayerCommentsData {

  @SerializedName("duration")
  public String duration;
  /**
   * Counts are kept as raw strings, not numbers.
   */
  @SerializedName("total_items")
  public String totalItems;
  @SerializedName("next_items")
  public String nextItems;
  @SerializedName("comments")
  public ArrayList<CommentItem> comments;
  @SerializedName("ads")
  public Ads ads;
  /**
   * Starts as an empty list rather than null.
   */
  public ArrayList<String> flurryAdsIndex = new ArrayList<>();
  private ArrayList<CommentUser> commentUsers;

  public ArrayList<CommentUser> getCommentUsers() {
    return commentUsers;
  }

  public void setCommentUsers(ArrayList<CommentUser> commentUsers) {
    this.commentUsers = commentUsers;
  }
}

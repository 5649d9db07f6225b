/*
 * Read-only record for a comment author, identified by username alone: equals and hashCode both
 * use only the username, so two records with different ids but the same name are equal.
 */
package com.teldavia.android.model.comments;

public class CommentUser {
  private String mUsername;
  private String mUserId;
  private String mUserAvatar;

  public CommentUser(String username, String userid, String userAvatar) {
    mUsername = username;
    mUserId = userid;
    mUserAvatar = userAvatar;
  }

  public String getUsername() {
    return mUsername;
  }

  public String getUserId() {
    return mUserId;
  }

  public String getUserAvatar() {
    return mUserAvatar;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Needs a non-null username on this side, or getUsername().equals throws.
    return obj instanceof CommentUser ?
            getUsername().equals(((CommentUser) obj).getUsername()) : false;
  }

  @Override
  public int hashCode() {
    return mUsername == null ? 0 : mUsername.hashCode();
  }

  @Override
  public String toString() {
    return getUsername();
  }
}

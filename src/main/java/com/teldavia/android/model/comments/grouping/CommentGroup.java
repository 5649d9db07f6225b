/*
 * A BaseCommentGroup with no added behavior, built from id, date and title.
 */
package com.teldavia.android.model.comments.grouping;

public class CommentGroup extends BaseCommentGroup {
  public CommentGroup(int id, String dateOfCreation, String newsItemTitle) {
    super(id, dateOfCreation, newsItemTitle);
  }
}

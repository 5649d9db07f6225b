/*
 * Same as CommentGroup: a BaseCommentGroup adding no fields or behavior of its own.
 */
package com.teldavia.android.model.comments.grouping;

public class GeneralCommentGroup extends BaseCommentGroup {
  public GeneralCommentGroup(int id, String dateOfCreation, String newsItemTitle) {
    super(id, dateOfCreation, newsItemTitle);
  }
}

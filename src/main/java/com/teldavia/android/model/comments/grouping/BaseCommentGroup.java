/*
 * Groups comment items under an id, creation date and title, with equality and hash on the id
 * alone and ordering by creation date, newest first. Comments are held in a list that getComments
 * hands out directly, so changes made through it affect the group.
 */
package com.teldavia.android.model.comments.grouping;

import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class BaseCommentGroup implements Comparable<BaseCommentGroup> {

  protected int mId;
  protected String mDateOfCreation;
  protected String mTitle;
  protected ArrayList<CommentItem> mComments = new ArrayList<CommentItem>();

  public BaseCommentGroup(int id, String create, String title) {
    mId = id;
    mDateOfCreation = create;
    mTitle = title;
  }

  public int getId() {
    return mId;
  }

  public String getDateOfCreation() {
    return mDateOfCreation;
  }

  public String getTitle() {
    return mTitle;
  }

  public void addComment(CommentItem item) {
    mComments.add(item);
  }

  /**
   * index must be between 0 and the current size, or ArrayList throws IndexOutOfBoundsException.
   */
  public void addComment(CommentItem item, int index) {
    mComments.add(index, item);
  }

  /**
   * Uses CommentItem.equals, so a match is by numeric id and a non-numeric id throws.
   */
  public boolean containsComment(CommentItem commentItem) {
    return mComments.contains(commentItem);
  }

  public ArrayList<CommentItem> getComments() {
    return mComments;
  }

  @Override
  public boolean equals(Object obj) {
    boolean isSameItem = false;
    if (obj instanceof BaseCommentGroup) {
      BaseCommentGroup otherGroup = (BaseCommentGroup) obj;
      if (otherGroup.getId() == getId()) {
        isSameItem = true;
      }
    }
    return isSameItem;
  }

  @Override
  public int hashCode() {
    return mId;
  }

  @Override
  public int compareTo(BaseCommentGroup commentGroup) {
    Date date = Utils.stringToDate(getDateOfCreation());
    return Utils.stringToDate(commentGroup.getDateOfCreation()).compareTo(date);
  }
}

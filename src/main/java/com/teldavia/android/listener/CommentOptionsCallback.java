/*
 * Callback for comment actions: edit gets the whole comment item, while reply, flag toggle and
 * delete get only its id.
 */
package com.teldavia.android.listener;

import com.teldavia.android.model.comments.CommentItem;

public interface CommentOptionsCallback {
	public void onCommentEditClicked(CommentItem commentItem);

	public void onReplyClicked(String commentId);

	public void onCommentFlagUnflagClicked(String commentId);

	public void onCommentDeleteClicked(String commentId);
}

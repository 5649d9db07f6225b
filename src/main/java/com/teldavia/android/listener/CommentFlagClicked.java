/*
 * Callback invoked with the id of a comment whose flag was clicked.
 */
package com.teldavia.android.listener;

public interface CommentFlagClicked {
	public void onCommentFlagClicked(String commentId);
}

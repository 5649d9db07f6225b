package com.teldavia.android.listener;

/**
 * Receives the news item id of the comment group that was clicked.
 */
public interface CommentGroupClickListener {

	public void onCommentGroupClick(String newsItemId);
}

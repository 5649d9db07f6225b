/*
 * Callback receiving the comment separator string that was clicked.
 */
package com.teldavia.android.listener;

public interface CommentSeparatorClickListener {

    void onCommentSeparatorClicked(String commentSeparator);

}

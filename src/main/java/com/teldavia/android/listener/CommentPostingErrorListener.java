/*
 * Callback signalled when posting a comment fails, carrying no details.
 */
package com.teldavia.android.listener;

public interface CommentPostingErrorListener {
    public void onCommentPostingError();
}

/*
 * Callback signalled after a comment posts successfully, carrying no data.
 */
package com.teldavia.android.listener;

public interface CommentPostedSuccessfullyListener {

    public void onCommentPosterSuccessfully();
}

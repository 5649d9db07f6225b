/*
 * Carries one string from its constructor, returned by getCommentId, with the same shape as
 * CommentFlagged.
 */
package com.teldavia.android.eventbus.comments;

public class CommentUnflagged {
    public CommentUnflagged(String message) {
        commentId = message;
    }

    String commentId;

    public String getCommentId() {
        return commentId;
    }
}

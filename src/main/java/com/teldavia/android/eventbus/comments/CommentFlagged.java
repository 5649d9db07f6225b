/*
 * Carries one string, passed to the constructor and returned unchanged by getCommentId.
 */
package com.teldavia.android.eventbus.comments;

public class CommentFlagged {
    public CommentFlagged(String message) {
        commentId = message;
    }

    String commentId;

    public String getCommentId() {
        return commentId;
    }
}

package com.teldavia.android.eventbus.comments;

import com.teldavia.android.model.comments.CommentItem;

/**
 * Wraps the CommentItem given at construction, and getCommentItem returns that same reference with
 * no copy or null check.
 */
public class CommentPostedEvent {
    private CommentItem commentItem;

    public CommentPostedEvent(CommentItem commentPost) {
        this.commentItem = commentPost;
    }

    public CommentItem getCommentItem() {
        return commentItem;
    }
}

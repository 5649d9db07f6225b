/*
 * Callback reporting a comment's id and whether it is now flagged.
 */
package com.teldavia.android.listener;

public interface CommentFlaggedUnflaggedListener {

    void onCommentFlaggedUnflagged(boolean flagged, String commentId);

}

/*
 * Adds comment handling to the item view: loading, posting and flagging each get a start and a
 * success callback, with separate notices for an empty comment and a deletion by id.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.PlayerComments;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface CommentsView extends BaseItemView {
    void startLoadComments();
    void startPostComment();
    void startFlagUnflagComment(boolean flag);
    void successLoadComments(PlayerComments playerComments);
    void successPostComment(CommentItem commentItem);
    void successCommentFlagUnflag(boolean flag, String id);
    void onCommentEmpty();
    void onCommentDeleted(String id);
}

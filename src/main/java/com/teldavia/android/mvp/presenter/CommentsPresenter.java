package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.eventbus.PlayerCommentsLoaded;
import com.teldavia.android.eventbus.comments.CommentDeletedEvent;
import com.teldavia.android.eventbus.comments.CommentFlagged;
import com.teldavia.android.eventbus.comments.CommentPostedEvent;
import com.teldavia.android.eventbus.comments.CommentUnflagged;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.model.comments.PlayerCommentsData;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.CommentsView;
import com.teldavia.android.utils.LoginUtils;

/**
 * This presenter implements the common logic for user comments(news item and player based). Common comment logic including:
 * <ul>
 * <li>Player comments list loading, related to the specified player</li>
 * <li>Player comments list loading, related to the specified news item and player</li>
 * <li>Posting new comments</li>
 * <li>Flag/unflag the comments</li>
 * <li>Tracking page number(used for comments list adapter)</li>
 * </ul>
 */

@InjectViewState
public class CommentsPresenter extends BaseItemPresenter<CommentsView> {

    private static String TAG = "CommentsPresenter";

    /**
     * Must hold a loaded result before getPlayerCommentsData is called, or before canLoadNextPage
     * is called with page above 0, since both dereference it.
     */
    private PlayerComments playerComments;
    /**
     * Starts at 0; canLoadNextPage stays false until setPage or increasePage raises it.
     */
    private int page;
    /**
     * The presenter never sets this itself; the view sets and clears it through setLoading.
     */
    private boolean isLoading;
    private boolean isLastPage = false;
    private String currentCommentId;

    public CommentsPresenter(Context context) {
        super(context);
    }

    /**
     * Load comments list for the specified player (news comments list is not applied).
     *
     * @param playerId identifier of the player
     */
    public void loadPlayerComments(String playerId) {
        mCurrentRequest = RequestType.PLAYER_COMMENTS;
        getViewState().startLoadComments();
        // Sends the tracked page; a null newsId means no news item is attached.
        model.loadPlayerComments(mContext, playerId, null, String.valueOf(page), this);
    }

    /**
     * Load comments list for the specified player related to the specified news item.
     *
     * @param playerId   identifier of the player
     * @param newsId     identifier of the news item
     * @param pageNumber page to load
     */
    public void loadPlayerCommentsForNewsItem(String playerId, String newsId, int pageNumber) {
        mCurrentRequest = RequestType.PLAYER_COMMENTS;
        getViewState().startLoadComments();
        // The explicit page is sent as given, and the tracked page is left unchanged.
        model.loadPlayerComments(mContext, playerId, newsId, String.valueOf(pageNumber), this);
    }

    /**
     * Check if comment posting conditions are valid: comment should not be empty and
     * user should be logged in to post comments.
     *
     * @param playerId    identifier of the player
     * @param commentText text of the comment
     */
    public void postComment(final String playerId, String commentText) {
        // Empty text is checked before login, so a logged-out user with an empty comment sees
        // onCommentEmpty. Whitespace-only text is not empty and passes; null text throws.
        if (commentText.isEmpty()) {
            getViewState().onCommentEmpty();
            return;
        }

        if (!LoginUtils.isLoggedIn(mContext)) {
            getViewState().askToLogin();
            return;
        }

        mCurrentRequest = RequestType.POST_COMMENT;
        getViewState().startPostComment();
        // null fills the slot that postCommentForNewsItem uses for newsItemId.
        model.postComment(mContext, playerId, null, commentText, this);
    }

    /**
     * Post new comment for the player related to the specified news item.
     *
     * @param playerId     identifier of the player
     * @param newsItemId   identifier of the news item
     * @param commentText  text of the comment
     */
    public void postCommentForNewsItem(final String playerId, final String newsItemId, String commentText) {
        // Unlike postComment, there is no empty-text or login check here; callers must do both
        // first.
        mCurrentRequest = RequestType.POST_COMMENT;
        getViewState().startPostComment();
        model.postComment(mContext, playerId, newsItemId, commentText, this);
    }

    /**
     * Performs flag, unflag operation for comments
     *
     * @param commentId flag/unflag comment identifier
     * @param isFlag    flag/unflag
     */
    public void flagUnflagComment(final String commentId, final boolean isFlag) {
        if (!LoginUtils.isLoggedIn(mContext)) {
            getViewState().askToLogin();
            return;
        }

        // The direction is recorded so error handling can tell FLAG from UNFLAG.
        mCurrentRequest = isFlag ? RequestType.FLAG : RequestType.UNFLAG;
        getViewState().startFlagUnflagComment(isFlag);
        if (isFlag) {
            model.flagComment(mContext, commentId, this);
        } else {
            model.unflagComment(mContext, commentId, this);
        }
    }

    public void deleteComment(String commentId) {
        // Kept so onCommentDeleted can report which comment was removed; a second delete before
        // the first completes replaces it. mCurrentRequest and the view are not updated here.
        currentCommentId = commentId;
        model.deleteComment(mContext, commentId, this);
    }

    /**
     * Get actual comments data, based on last request
     *
     * @return comments data
     */
    public PlayerComments getPlayerComments() {
        return playerComments;
    }

    /**
     * Get comments list
     *
     * @return comments list, based on the last request
     */
    public PlayerCommentsData getPlayerCommentsData() {
        return playerComments.playerCommentsData;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Perform incrementing page number operation for loading next page
     */
    public void increasePage() {
        page += 1;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    /**
     * Check if new comments loading can be done depending on page number, loading and 'last page' flags
     *
     * @return true if next comments list can be loaded
     */
    public boolean canLoadNextPage() {
        // Evaluated left to right: when page is 0, it returns false before touching
        // playerComments. A nextItems of "0", after trimming, marks the end. Example: page 2, not
        // loading, nextItems " 0 " gives false.
        return page > 0 && !isLoading && !isLastPage
                && !"0".equals(playerComments.playerCommentsData.nextItems.trim());
    }


    @Subscribe
    public void onPlayerCommentsLoaded(PlayerCommentsLoaded event) {
        Log.d(TAG, "onPlayerCommentsLoaded");
        // A null or unsuccessful result is dropped: the view is not told, and the previous
        // playerComments stays.
        if (event.getPlayerComments() != null && event.getPlayerComments().success) {
            playerComments = event.getPlayerComments();
            getViewState().successLoadComments(playerComments);
        }
    }

    @Subscribe
    public void onCommentPosted(CommentPostedEvent event) {
        Log.d(TAG, "onCommentPosted");
        if (event.getCommentItem() != null) {
            getViewState().successPostComment(event.getCommentItem());
        }
    }

    @Subscribe
    public void onCommentFlagged(CommentFlagged event) {
        // Flag success needs a comment id; unflag success below is reported even with a null id.
        if (event != null && event.getCommentId() != null) {
            getViewState().successCommentFlagUnflag(true, event.getCommentId());
        }
    }

    @Subscribe
    public void onCommentUnflagged(CommentUnflagged event) {
        if (event != null) {
            getViewState().successCommentFlagUnflag(false, event.getCommentId());
        }
    }

    @Subscribe
    public void onCommentDeleted(CommentDeletedEvent event) {
        // Reports the stored id; the event itself is not read.
        getViewState().onCommentDeleted(currentCommentId);
    }
}

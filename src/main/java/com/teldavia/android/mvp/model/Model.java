package com.teldavia.android.mvp.model;

import android.content.Context;

import com.teldavia.android.ui.activity.IPlayerLineView;

/**
 * Data operations used by presenters. Every method returns void, so callers get outcomes only
 * through the IPlayerLineView passed in or other callbacks, never as a return value.
 */
public interface Model {

    void login(Context context, String email, String pass, IPlayerLineView view);

    void signUp(Context context, String email, String password, String passwordRepeat, IPlayerLineView view);

    void loadNewsList(Context context, String token, String includeFavorite, String page, IPlayerLineView view);

    /**
     * Implementations bind arguments by position, so this parameter order is the one callers must
     * follow, even where an implementation names the parameters differently.
     */
    void loadSubNewsList(Context context, String token, String subcategoryId, String page, String includeFavorite, IPlayerLineView view);

    void loadFavoriteNewsList(Context context, String token, String includeFavorite, String q, String page, IPlayerLineView view);

    void loadUserProfile(Context context, String token, IPlayerLineView view);

    void loadPlayers(Context context, String token, boolean isForceRefresh, IPlayerLineView view);

    void loadLines(Context context, String token, String playerId, IPlayerLineView view);

    void loadExperts(Context context, String token, String page, IPlayerLineView view);

    void loadMyFollowedPlayers(Context context, String token, IPlayerLineView view);

    void removeFollowedPlayer(Context context, String userPlayerId, IPlayerLineView view);

    void enablePlayerNotifications(Context context, String playerId, IPlayerLineView view);

    void disablePlayerNotifications(Context context, String playerId, IPlayerLineView view);

    void loadPlayerComments(Context context, String playerId, String newsId, String page, IPlayerLineView view);

    void flagComment(Context context, String commentId, IPlayerLineView view);

    void unflagComment(Context context, String commentId, IPlayerLineView view);

    void postComment(Context context, String fromUserId, String toUserId, String comment, IPlayerLineView view);

    /**
     * Ten String arguments in a row; the compiler cannot catch a swapped pair, so keep callers and
     * implementations in this exact order.
     */
    void updateUserProfile(Context context, String userId, String firstName, String lastName, String password, String birthday, String weight, String height, String additionalInfo, IPlayerLineView view);

    void deleteUserAccount(Context context, IPlayerLineView view);

    void editComment(Context context, String commentId, String comment, String newsId, IPlayerLineView view);

    void deleteComment(Context context, String commentId, IPlayerLineView view);
}

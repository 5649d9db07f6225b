/*
 * Declares the data operations that presenters request: login and sign-up, the news, player, line
 * and expert lists, followed players and their notifications, comments, and the user profile.
 * Every method returns void and takes the caller's Context and an IPlayerLineView, so no outcome
 * is ever returned. BasePresenter passes itself as that view, and its subclasses learn results
 * through their event-bus handlers and onConnectionError. ModelImpl forwards each call to
 * PlayerlineService, while ModelTestImpl does nothing.
 */
package com.teldavia.android.mvp.model;

import android.content.Context;

import com.teldavia.android.ui.activity.IPlayerLineView;

public interface Model {

    void login(Context context, String email, String pass, IPlayerLineView view);

    void signUp(Context context, String username, String email, String password, IPlayerLineView view);

    void loadNewsList(Context context, String selectedSport, String pageNumber, String excludedNewsSources, IPlayerLineView view);

    void loadSubNewsList(Context context, String selectedSport, String pageNumber, String excludedNewsSources, String position, IPlayerLineView view);

    void loadFavoriteNewsList(Context context, String selectedSport, String pageNumber, String excludedNewsSources, String position, IPlayerLineView view);

    void loadUserProfile(Context context, String userId, IPlayerLineView view);

    void loadPlayers(Context context, String selectedSport, boolean isForceRefresh, IPlayerLineView view);

    void loadLines(Context context, String selectedSport, String gameRange, IPlayerLineView view);

    void loadExperts(Context context, String selectedSport, String gameRange, IPlayerLineView view);

    void loadMyFollowedPlayers(Context context, String selectedSport, IPlayerLineView view);

    void removeFollowedPlayer(Context context, String playerIds, IPlayerLineView view);

    void enablePlayerNotifications(Context context, String playerId, IPlayerLineView view);

    void disablePlayerNotifications(Context context, String playerId, IPlayerLineView view);

    /**
     * Page numbers travel as strings: comment presenters convert them with String.valueOf, and
     * they pass null for newsId when loading a player's comments without a news item.
     */
    void loadPlayerComments(Context context, String playerId, String newsId, String page, IPlayerLineView view);

    void flagComment(Context context, String commentId, IPlayerLineView view);

    void unflagComment(Context context, String commentId, IPlayerLineView view);

    /**
     * newsItemId is null when CommentsPresenter.postComment posts a comment on the player alone.
     */
    void postComment(Context context, String playerId, String newsItemId, String comment, IPlayerLineView view);

    void updateUserProfile(Context context, String username, String newEmail, String firstName, String lastName, String city, String state, String country, String avatar, IPlayerLineView view);

    void deleteUserAccount(Context context, IPlayerLineView view);

    void editComment(Context context, String commentId, String title, String comment, IPlayerLineView view);

    void deleteComment(Context context, String commentId, IPlayerLineView view);
}

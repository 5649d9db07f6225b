/*
 * Implements Model with empty bodies, so presenters can run without touching the network.
 * BasePresenter.initWithTestModel swaps it in for ModelImpl. After that, no request is sent and
 * the passed view is never called back, so a presenter stays in whatever state it entered before
 * the call, such as after startLoadComments or onCommentEditingStart. Any results a presenter
 * needs must come from its event handlers being triggered some other way.
 */
package com.teldavia.android.mvp.model;

import android.content.Context;

import com.teldavia.android.ui.activity.IPlayerLineView;

/**
 * This model implementation is used in testing purpose.
 */

public class ModelTestImpl implements Model {

    /**
     * Ignores the credentials; no login outcome is ever delivered to the view.
     */
    @Override
    public void login(Context context, String email, String pass, IPlayerLineView view) {

    }

    @Override
    public void signUp(Context context, String username, String email, String password, IPlayerLineView view) {

    }

    @Override
    public void loadNewsList(Context context, String selectedSport, String pageNumber, String excludedNewsSources, IPlayerLineView view) {

    }

    @Override
    public void loadSubNewsList(Context context, String selectedSport, String pageNumber, String excludedNewsSources, String position, IPlayerLineView view) {

    }

    @Override
    public void loadFavoriteNewsList(Context context, String selectedSport, String pageNumber, String excludedNewsSources, String position, IPlayerLineView view) {

    }

    @Override
    public void loadUserProfile(Context context, String userId, IPlayerLineView view) {

    }

    @Override
    public void loadPlayers(Context context, String selectedSport, boolean isForceRefresh, IPlayerLineView view) {

    }

    @Override
    public void loadLines(Context context, String selectedSport, String gameRange, IPlayerLineView view) {

    }

    @Override
    public void loadExperts(Context context, String selectedSport, String gameRange, IPlayerLineView view) {

    }

    @Override
    public void loadMyFollowedPlayers(Context context, String selectedSport, IPlayerLineView view) {

    }

    /**
     * Nothing is removed, and no confirmation arrives for the caller.
     */
    @Override
    public void removeFollowedPlayer(Context context, String playerIds, IPlayerLineView view) {

    }

    @Override
    public void enablePlayerNotifications(Context context, String playerId, IPlayerLineView view) {

    }

    @Override
    public void disablePlayerNotifications(Context context, String playerId, IPlayerLineView view) {

    }

    /**
     * No comments are loaded, so CommentsPresenter keeps its previous playerComments, which stays
     * null if nothing was loaded before.
     */
    @Override
    public void loadPlayerComments(Context context, String playerId, String newsId, String page, IPlayerLineView view) {

    }

    @Override
    public void flagComment(Context context, String commentId, IPlayerLineView view) {

    }

    @Override
    public void unflagComment(Context context, String commentId, IPlayerLineView view) {

    }

    /**
     * The comment is discarded, and no posted event follows.
     */
    @Override
    public void postComment(Context context, String playerId, String newsItemId, String comment, IPlayerLineView view) {

    }

    @Override
    public void updateUserProfile(Context context, String username, String newEmail, String firstName, String lastName, String city, String state, String country, String avatar, IPlayerLineView view) {

    }

    @Override
    public void deleteUserAccount(Context context, IPlayerLineView view) {

    }

    @Override
    public void editComment(Context context, String commentId, String title, String comment, IPlayerLineView view) {

    }

    /**
     * Deleting does nothing here, although CommentsPresenter has already stored the id before
     * calling.
     */
    @Override
    public void deleteComment(Context context, String commentId, IPlayerLineView view) {

    }
}

package com.teldavia.android.mvp.model;

import android.content.Context;

import com.teldavia.android.ui.activity.IPlayerLineView;

/**
 * This model implementation is used in testing purpose.
 */

public class ModelTestImpl implements Model {

    /**
     * Every method here is a no-op: no request is sent and the view is never called back, so a
     * presenter using this model stays in whatever started state it set until the test drives it
     * further.
     */
    @Override
    public void login(Context context, String email, String pass, IPlayerLineView view) {

    }

    @Override
    public void signUp(Context context, String email, String password, String passwordRepeat, IPlayerLineView view) {

    }

    @Override
    public void loadNewsList(Context context, String token, String includeFavorite, String page, IPlayerLineView view) {

    }

    @Override
    public void loadSubNewsList(Context context, String token, String id, String subcategoryId, String page, IPlayerLineView view) {

    }

    @Override
    public void loadFavoriteNewsList(Context context, String token, String includeFavorite, String q, String page, IPlayerLineView view) {

    }

    @Override
    public void loadUserProfile(Context context, String token, IPlayerLineView view) {

    }

    @Override
    public void loadPlayers(Context context, String token, boolean isForceRefresh, IPlayerLineView view) {

    }

    /**
     * Same positional naming as ModelImpl: id takes Model's token and token takes Model's
     * playerId.
     */
    @Override
    public void loadLines(Context context, String id, String token, IPlayerLineView view) {

    }

    @Override
    public void loadExperts(Context context, String id, String page, IPlayerLineView view) {

    }

    @Override
    public void loadMyFollowedPlayers(Context context, String token, IPlayerLineView view) {

    }

    @Override
    public void removeFollowedPlayer(Context context, String userPlayerId, IPlayerLineView view) {

    }

    @Override
    public void enablePlayerNotifications(Context context, String playerId, IPlayerLineView view) {

    }

    @Override
    public void disablePlayerNotifications(Context context, String playerId, IPlayerLineView view) {

    }

    @Override
    public void loadPlayerComments(Context context, String playerId, String newsId, String page, IPlayerLineView view) {

    }

    @Override
    public void flagComment(Context context, String commentId, IPlayerLineView view) {

    }

    @Override
    public void unflagComment(Context context, String commentId, IPlayerLineView view) {

    }

    @Override
    public void postComment(Context context, String fromUserId, String toUserId, String comment, IPlayerLineView view) {

    }

    /**
     * Parameter names here follow neither Model nor ModelImpl; only position matters, and every
     * value is ignored.
     */
    @Override
    public void updateUserProfile(Context context, String token, String firstName, String lastName, String password, String age, String height, String weight, String info, IPlayerLineView view) {

    }

    @Override
    public void deleteUserAccount(Context context, IPlayerLineView view) {

    }

    @Override
    public void editComment(Context context, String commentId, String comment, String token, IPlayerLineView view) {

    }

    @Override
    public void deleteComment(Context context, String commentId, IPlayerLineView view) {

    }
}

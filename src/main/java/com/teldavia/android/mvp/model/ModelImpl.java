package com.teldavia.android.mvp.model;

import android.content.Context;

import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.ui.activity.IPlayerLineView;

/**
 * Production model: each method forwards straight to PlayerlineService with the view as callback
 * and adds no checks, so null or empty values pass through unchanged.
 */
public class ModelImpl implements Model {

    @Override
    public void login(Context context, String email, String pass, IPlayerLineView view) {
        PlayerlineService.login(context, email, pass, view);
    }

    @Override
    public void signUp(Context context, String email, String password, String passwordRepeat, IPlayerLineView view) {
        PlayerlineService.register(context, email, password, passwordRepeat, view);
    }

    @Override
    public void loadNewsList(Context context, String token, String includeFavorite, String page, IPlayerLineView view) {
        PlayerlineService.getNewsList(context, token, includeFavorite, page, view);
    }

    /**
     * Names here differ from Model. By position, id is Model's subcategoryId, subcategoryId is
     * Model's page, and page is Model's includeFavorite, so the service receives token,
     * subcategoryId, includeFavorite, page.
     */
    @Override
    public void loadSubNewsList(Context context, String token, String id, String subcategoryId, String page, IPlayerLineView view) {
        PlayerlineService.getSubNewsList(context, token, id, page, subcategoryId, view);
    }

    @Override
    public void loadFavoriteNewsList(Context context, String token, String includeFavorite, String q, String page, IPlayerLineView view) {
        PlayerlineService.getFollowedNewsList(context, token, includeFavorite, q, page, view);
    }

    @Override
    public void loadUserProfile(Context context, String token, IPlayerLineView view) {
        PlayerlineService.getUserProfile(context, token, view);
    }

    @Override
    public void loadPlayers(Context context, String token, boolean isForceRefresh, IPlayerLineView view) {
        PlayerlineService.getPlayers(context, token, view, isForceRefresh);
    }

    /**
     * By position, id holds Model's token and token holds Model's playerId; they reach getLines in
     * that order.
     */
    @Override
    public void loadLines(Context context, String id, String token, IPlayerLineView view) {
        PlayerlineService.getLines(context, id, token, view);
    }

    /**
     * id holds the value Model declares as token in this position.
     */
    @Override
    public void loadExperts(Context context, String id, String page, IPlayerLineView view) {
        PlayerlineService.getExperts(context, id, page, view);
    }

    @Override
    public void loadMyFollowedPlayers(Context context, String token, IPlayerLineView view) {
        PlayerlineService.getMyFollowedPlayers(context, token, view);
    }

    @Override
    public void removeFollowedPlayer(Context context, String userPlayerId, IPlayerLineView view) {
        PlayerlineService.removeFollowedPlayer(context, userPlayerId, view);
    }

    @Override
    public void enablePlayerNotifications(Context context, String playerId, IPlayerLineView view) {
        PlayerlineService.enablePlayerNotifications(context, playerId, view);
    }

    @Override
    public void disablePlayerNotifications(Context context, String playerId, IPlayerLineView view) {
        PlayerlineService.disablePlayerNotifications(context, playerId, view);
    }

    @Override
    public void loadPlayerComments(Context context, String playerId, String newsId, String page, IPlayerLineView view) {
        PlayerlineService.getPlayerComments(context, playerId, newsId, page, view);
    }

    @Override
    public void flagComment(Context context, String commentId, IPlayerLineView view) {
        PlayerlineService.flagComment(context, commentId, view);
    }

    @Override
    public void unflagComment(Context context, String commentId, IPlayerLineView view) {
        PlayerlineService.unflagComment(context, commentId, view);
    }

    @Override
    public void postComment(Context context, String fromUserId, String toUserId, String comment, IPlayerLineView view) {
        PlayerlineService.postComment(context, fromUserId, toUserId, comment, view);
    }

    /**
     * Names here do not match Model's. By position, token receives userId, oldPass receives
     * birthday, birthday receives weight, height receives height, and weight receives
     * additionalInfo.
     */
    @Override
    public void updateUserProfile(Context context, String token, String firstName, String lastName, String password, String oldPass, String birthday, String height, String weight, IPlayerLineView view) {
        PlayerlineService.updateUserProfile(context, token, firstName, lastName, password, oldPass, birthday, height, weight, view);
    }

    @Override
    public void deleteUserAccount(Context context, IPlayerLineView view) {
        PlayerlineService.deleteUserAccount(context, view);
    }

    /**
     * token holds the value Model names newsId; CommentEditPresenter passes a player id here.
     */
    @Override
    public void editComment(Context context, String commentId, String comment, String token, IPlayerLineView view) {
        PlayerlineService.editComment(context, commentId, comment, token, view);
    }

    @Override
    public void deleteComment(Context context, String commentId, IPlayerLineView view) {
        PlayerlineService.deleteComment(context, commentId, view);
    }
}

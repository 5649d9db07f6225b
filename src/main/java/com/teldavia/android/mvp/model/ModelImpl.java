/*
 * Sends each Model request straight to the matching static PlayerlineService method, passing the
 * Context and view through unchanged and keeping no state of its own. It is the default model that
 * every BasePresenter creates, so presenters depend on this class only through the Model
 * interface. Some service methods use other names or argument orders than the interface, and this
 * class is the one place where that mapping is kept.
 */
package com.teldavia.android.mvp.model;

import android.content.Context;

import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.ui.activity.IPlayerLineView;

public class ModelImpl implements Model {

    @Override
    public void login(Context context, String email, String pass, IPlayerLineView view) {
        PlayerlineService.login(context, email, pass, view);
    }

    @Override
    public void signUp(Context context, String username, String email, String password, IPlayerLineView view) {
        // Sign-up maps onto the service's register call with the same three credentials.
        PlayerlineService.register(context, username, email, password, view);
    }

    @Override
    public void loadNewsList(Context context, String selectedSport, String pageNumber, String excludedNewsSources, IPlayerLineView view) {
        PlayerlineService.getNewsList(context, selectedSport, pageNumber, excludedNewsSources, view);
    }

    @Override
    public void loadSubNewsList(Context context, String selectedSport, String pageNumber, String excludedNewsSources, String position, IPlayerLineView view) {
        // The service takes position before excludedNewsSources, the reverse of the interface, so
        // the two are swapped here. Passing them in interface order would send the exclusion list
        // as the position.
        PlayerlineService.getSubNewsList(context, selectedSport, pageNumber, position, excludedNewsSources, view);
    }

    @Override
    public void loadFavoriteNewsList(Context context, String selectedSport, String pageNumber, String excludedNewsSources, String position, IPlayerLineView view) {
        // Favorite news is fetched through the service's followed-news call, with arguments in the
        // interface's order.
        PlayerlineService.getFollowedNewsList(context, selectedSport, pageNumber, excludedNewsSources, position, view);
    }

    @Override
    public void loadUserProfile(Context context, String userId, IPlayerLineView view) {
        PlayerlineService.getUserProfile(context, userId, view);
    }

    @Override
    public void loadPlayers(Context context, String selectedSport, boolean isForceRefresh, IPlayerLineView view) {
        // The service expects the view before the force-refresh flag, so the boolean moves to the
        // end.
        PlayerlineService.getPlayers(context, selectedSport, view, isForceRefresh);
    }

    @Override
    public void loadLines(Context context, String selectedSport, String gameRange, IPlayerLineView view) {
        PlayerlineService.getLines(context, selectedSport, gameRange, view);
    }

    @Override
    public void loadExperts(Context context, String selectedSport, String gameRange, IPlayerLineView view) {
        PlayerlineService.getExperts(context, selectedSport, gameRange, view);
    }

    @Override
    public void loadMyFollowedPlayers(Context context, String selectedSport, IPlayerLineView view) {
        PlayerlineService.getMyFollowedPlayers(context, selectedSport, view);
    }

    @Override
    public void removeFollowedPlayer(Context context, String playerIds, IPlayerLineView view) {
        // playerIds is forwarded as one string, without splitting or checking.
        PlayerlineService.removeFollowedPlayer(context, playerIds, view);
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
        // newsId may be null, since CommentsPresenter.loadPlayerComments passes null, and it is
        // handed on as is.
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
    public void postComment(Context context, String playerId, String newsItemId, String comment, IPlayerLineView view) {
        PlayerlineService.postComment(context, playerId, newsItemId, comment, view);
    }

    @Override
    public void updateUserProfile(Context context, String username, String newEmail, String firstName, String lastName, String city, String state, String country, String avatar, IPlayerLineView view) {
        PlayerlineService.updateUserProfile(context, username, newEmail, firstName, lastName, city, state, country, avatar, view);
    }

    @Override
    public void deleteUserAccount(Context context, IPlayerLineView view) {
        // Only the Context identifies whose account is deleted; no user id is passed.
        PlayerlineService.deleteUserAccount(context, view);
    }

    @Override
    public void editComment(Context context, String commentId, String title, String comment, IPlayerLineView view) {
        // The view gets no start or progress call here; CommentEditPresenter signals
        // onCommentEditingStart before calling this.
        PlayerlineService.editComment(context, commentId, title, comment, view);
    }

    @Override
    public void deleteComment(Context context, String commentId, IPlayerLineView view) {
        // CommentsPresenter records the id in currentCommentId before this call, because its
        // deletion handler reports that stored id rather than one taken from the event.
        PlayerlineService.deleteComment(context, commentId, view);
    }
}

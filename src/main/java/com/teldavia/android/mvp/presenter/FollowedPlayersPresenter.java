/*
 * Manages the followed-players list: it loads players for the stored sport code, toggles
 * per-player notifications and removes the players selected in edit mode. Selections live in
 * checkedItems as player ids, which removePlayers joins into one request. Before the load and
 * remove requests, mCurrentRequest is set so retryLastFailedRequest can repeat the right one.
 * Results arrive through EventBus handlers; a confirmed removal prunes the local list, marks
 * followed data as changed in preferences and reloads.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.MyFollowedPlayersLoaded;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.follow.RemovedFollowedPlayerEvent;
import com.teldavia.android.eventbus.notifications.NotificationsStateChangedEvent;
import com.teldavia.android.model.followed.FollowedPlayer;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.FollowedPlayersView;
import com.teldavia.android.ui.activity.PlayersScreenActivity;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;
import java.util.Iterator;

public class FollowedPlayersPresenter extends BasePresenter<FollowedPlayersView> {

    private static String TAG = "FollowedPlayersPresenter";

    private Context mContext;
    private boolean editMode;
    /**
     * Values are player ids matched against FollowedPlayer.getId during finalizing. Nothing here
     * adds to it, so it is filled through the getter or setter.
     */
    private SparseArray<String> checkedItems = new SparseArray<>();
    /**
     * Replaced on every load event, possibly with null or an empty list.
     */
    private ArrayList<FollowedPlayer> players;

    public FollowedPlayersPresenter(Context context) {
        this.mContext = context;
    }

    public SparseArray<String> getCheckedItems() {
        return checkedItems;
    }

    public void setCheckedItems(SparseArray<String> checkedItems) {
        this.checkedItems = checkedItems;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public ArrayList<FollowedPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(ArrayList<FollowedPlayer> players) {
        this.players = players;
    }

    public void loadFollowedPlayers(){
        mCurrentRequest = RequestType.LOAD_MY_FOLLOWED_PLAYERS;
        getViewState().startLoadFollowedPlayers();
        String sportCode = SharedPreference.getData(mContext,"SPORT_ITEM");
        model.loadMyFollowedPlayers(mContext, sportCode, this);
    }

    /**
     * Builds the ids in the array's key order, each followed by "!"; for example, ids "12" and
     * "34" give "12!34!", and no selections give an empty string.
     */
    public void removePlayers() {
        mCurrentRequest = RequestType.REMOVE_FOLLOWED_PLAYERS;
        getViewState().startRemovePlayers();
        String playerIds = "";
        for (int i = 0; i < checkedItems.size(); i++) {
            playerIds += checkedItems.valueAt(i) + "!";
        }
        model.removeFollowedPlayer(mContext, playerIds, this);
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing PlayersScreenActivity forward instead of
     * stacking a new one.
     */
    public void add() {
        Intent intent = new Intent(mContext, PlayersScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    public void edit() {
        editMode = !editMode;
    }

    public void onPlayerClick() {
    }

    /**
     * Does not set mCurrentRequest, so retryLastFailedRequest never repeats a failed toggle.
     */
    public void enableDisableNotifications(boolean enable, String playerId) {
        getViewState().startEnableDisableNotifications();
        if (enable) {
            model.enablePlayerNotifications(mContext, playerId, this);
        } else {
            model.disablePlayerNotifications(mContext, playerId, this);
        }
    }

    /**
     * Repeats only a load or a removal; any other recorded request is ignored.
     */
    public void retryLastFailedRequest() {
        switch (mCurrentRequest) {
            case LOAD_MY_FOLLOWED_PLAYERS:
                loadFollowedPlayers();
                break;
            case REMOVE_FOLLOWED_PLAYERS:
                removePlayers();
                break;
            default:
                break;
        }
    }

    /**
     * Requires players to be loaded, since it iterates them. Matching players are dropped locally
     * before a fresh load is requested, and checkedItems is cleared only after its ids have been
     * used for matching.
     */
    private void finalizeRemovingFollowedPlayers(){
        editMode = false;
        // Stores "true" under PREF_FOLLOW_INVALIDATE to mark the followed data as changed.
        SharedPreference.putData(mContext,SharedPreference.PREF_FOLLOW_INVALIDATE,"true");
        Iterator<FollowedPlayer> it = players.iterator();

        while(it.hasNext()) {
            FollowedPlayer followedPlayer = it.next();
            int index = checkedItems.indexOfValue(followedPlayer.getId());
            if(index >= 0) {
                it.remove();
            }
        }
        loadFollowedPlayers();
        checkedItems.clear();
        getViewState().onFinilizedRemovingPlayers();
    }

    /**
     * The base handler runs first; the view then receives the inherited mErrorType with the event.
     */
    @Override
    public void onConnectionError(Object request, boolean isRetry, NetworkErrorTypes errorType, String message, NetworkErrorEvent obj) {
        super.onConnectionError(request, isRetry, errorType, message, obj);
        getViewState().hideProgress();
        getViewState().failedApiRequest(mErrorType, obj);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent networkErrorEvent){
        mLastFailedEvent = networkErrorEvent;
        getViewState().hideProgress();
        getViewState().failedApiRequest(ErrorType.SERVER_ERROR, networkErrorEvent);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event){
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedApiRequest(ErrorType.SERVER_ALERT, event);
    }

    /**
     * The list is stored before the empty check, so players also becomes null or empty in that
     * case.
     */
    @Subscribe
    public void onMyFollowedPlayersLoaded(MyFollowedPlayersLoaded event){
        getViewState().hideProgress();
        players = event.getFollowedPlayers();

        if(event.getFollowedPlayers() == null || event.getFollowedPlayers().isEmpty()){
            getViewState().emptyFollowedPlayers();
            return;
        }
        getViewState().successLoadFollowedPlayers();
    }

    /**
     * Only a non-null, successful response finalizes the removal; otherwise the event is ignored
     * and the selection stays.
     */
    @Subscribe
    public void onRemovedFollowedPlayers(RemovedFollowedPlayerEvent event) {
        if (event.getResponse() != null && event.getResponse().success) {
            finalizeRemovingFollowedPlayers();
            getViewState().onRemovedPlayers();
        }
    }

    @Subscribe
    public void onNotificationsStateChanged(NotificationsStateChangedEvent event) {
        getViewState().successEnableDisableNotifications(event.isEnabled(), event.getPlayerId());
    }
}

/*
 * Records, in call order, which player ids were followed or unfollowed, as pairs of id and flag,
 * in one process-wide holder. getInstance returns a single eagerly created instance, addPlayerId
 * appends to it, and getPlayersIds hands out the live list itself. Nothing here removes entries or
 * merges repeats of the same id.
 */
package com.teldavia.android.utils;

import java.util.ArrayList;

public class FollowedUnfollowedPlayersDataHolder {

    private final static FollowedUnfollowedPlayersDataHolder sInstance = new FollowedUnfollowedPlayersDataHolder();
    private ArrayList<FollowedUnfollowedPlayer> mFollowedUnfollowedPlayersIds = new ArrayList<>();

    public static FollowedUnfollowedPlayersDataHolder getInstance() {
        if (sInstance != null) {
            return sInstance;
        } else {
            return new FollowedUnfollowedPlayersDataHolder();
        }
    }

    public void addPlayerId(String playerId, boolean isFollowed) {
        mFollowedUnfollowedPlayersIds.add(new FollowedUnfollowedPlayer(playerId, isFollowed));
    }

    public ArrayList<FollowedUnfollowedPlayer> getPlayersIds() {
        return mFollowedUnfollowedPlayersIds;
    }

    /**
     * Non-static inner class, so each entry is bound to the holder instance that created it in
     * addPlayerId.
     */
    public class FollowedUnfollowedPlayer {

        private String playerId;
        private boolean isFollowed;

        public FollowedUnfollowedPlayer(String playerId, boolean isFollowed) {
            this.playerId = playerId;
            this.isFollowed = isFollowed;
        }

        public boolean isFollowed() {
            return isFollowed;
        }

        public String getPlayerId() {
            return playerId;
        }
    }
}

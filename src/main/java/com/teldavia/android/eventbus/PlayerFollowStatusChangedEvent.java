/*
 * Holds one boolean set at construction and reported by isFollowing; nothing changes it afterward.
 */
package com.teldavia.android.eventbus;

public class PlayerFollowStatusChangedEvent {

    private boolean following;

    public PlayerFollowStatusChangedEvent(boolean following) {
        this.following = following;
    }

    public boolean isFollowing() {
        return following;
    }
}

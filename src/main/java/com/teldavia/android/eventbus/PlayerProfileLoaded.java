/*
 * Carries a UserProfile under the name playerProfile; the constructor sets it and the getter
 * returns it.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.UserProfile;

public class PlayerProfileLoaded {

    private UserProfile playerProfile;

    public PlayerProfileLoaded(UserProfile playerProfile) {
        this.playerProfile = playerProfile;
    }

    public UserProfile getPlayerProfile() {
        return playerProfile;
    }
}

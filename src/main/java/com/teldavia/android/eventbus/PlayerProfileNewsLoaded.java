/*
 * Wraps a PlayerProfileNewsData reference given to the constructor. There is no setter, so the
 * getter always returns the object supplied at construction, which may be null.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.player.PlayerProfileNewsData;

public class PlayerProfileNewsLoaded {

    private PlayerProfileNewsData mPlayerProfileNewsData;

    public PlayerProfileNewsLoaded(PlayerProfileNewsData playerProfileNewsData) {
        mPlayerProfileNewsData = playerProfileNewsData;
    }

    public PlayerProfileNewsData getPlayerProfileNewsData() {
        return mPlayerProfileNewsData;
    }
}

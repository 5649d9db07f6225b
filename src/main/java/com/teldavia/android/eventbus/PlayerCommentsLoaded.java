/*
 * Wraps a PlayerComments object passed to the constructor; the getter hands back the same
 * reference unchanged.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.comments.PlayerComments;

public class PlayerCommentsLoaded {

    private PlayerComments playerComments;

    public PlayerCommentsLoaded(PlayerComments playerComments) {
        this.playerComments = playerComments;
    }

    public PlayerComments getPlayerComments() {
        return playerComments;
    }
}

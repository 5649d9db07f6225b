/*
 * Holds one AddRemoveFollowPlayerResponse, like AddedFollowedPlayerEvent, so a subscriber tells
 * the two apart only by their class.
 */
package com.teldavia.android.eventbus.follow;

import com.teldavia.android.model.followed.AddRemoveFollowPlayerResponse;

public class RemovedFollowedPlayerEvent {
    private AddRemoveFollowPlayerResponse response;

    public RemovedFollowedPlayerEvent(AddRemoveFollowPlayerResponse response) {
        this.response = response;
    }

    public AddRemoveFollowPlayerResponse getResponse() {
        return response;
    }
}

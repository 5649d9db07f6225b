/*
 * Wraps the AddRemoveFollowPlayerResponse passed to the constructor and returns that same
 * reference from getResponse, with no null check.
 */
package com.teldavia.android.eventbus.follow;

import com.teldavia.android.model.followed.AddRemoveFollowPlayerResponse;

public class AddedFollowedPlayerEvent {
    private AddRemoveFollowPlayerResponse response;

    public AddedFollowedPlayerEvent(AddRemoveFollowPlayerResponse response) {
        this.response = response;
    }

    public AddRemoveFollowPlayerResponse getResponse() {
        return response;
    }
}

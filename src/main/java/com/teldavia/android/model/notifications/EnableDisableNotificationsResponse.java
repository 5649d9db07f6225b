package com.teldavia.android.model.notifications;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

/**
 * Answer of notifications/enable and notifications/disable. data.message is shown to the user;
 * the player id is not in the body and is set by the caller.
 */
public class EnableDisableNotificationsResponse extends BaseResponseItem {

    @SerializedName("data")
    public NotificationsData data;

    private String playerId;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
}

/*
 * Bundles a player id, a response message and an enabled flag. All three are set once in the
 * constructor and read only through getters, since the fields are private and have no setters.
 */
package com.teldavia.android.eventbus.notifications;

public class NotificationsStateChangedEvent {
    private String playerId;
    private String responseMessage;
    private boolean enabled;

    public NotificationsStateChangedEvent(String playerId, String responseMessage, boolean enabled) {
        this.playerId = playerId;
        this.responseMessage = responseMessage;
        this.enabled = enabled;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

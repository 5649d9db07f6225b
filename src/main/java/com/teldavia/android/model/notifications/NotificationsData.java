/*
 * Holds the message text that Gson reads from the "message" key of a notifications payload.
 */
package com.teldavia.android.model.notifications;

import com.google.gson.annotations.SerializedName;

public class NotificationsData {

    @SerializedName("message")
    public String message;
}

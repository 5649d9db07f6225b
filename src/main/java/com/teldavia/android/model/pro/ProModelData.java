package com.teldavia.android.model.pro;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the one message string that Gson reads from the "message" key.
 */
public class ProModelData {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}

package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for data block of reset password response
 */

public class ResetPasswordData {

    /**
     * Both flags read false when their key is absent from the response.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("sent")
    private boolean sent;

    public boolean isSuccess() {
        return success;
    }

    public boolean isSent() {
        return sent;
    }
}

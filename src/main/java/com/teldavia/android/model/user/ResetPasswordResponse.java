/*
 * Gson model of a reset password response; its "data" block maps to ResetPasswordData, read
 * through getResetPasswordData.
 */
package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

/**
 * Model class for ResetPassword response
 */

public class ResetPasswordResponse extends BaseResponseItem {

    @SerializedName("data")
    private ResetPasswordData resetPasswordData;

    public ResetPasswordData getResetPasswordData() {
        return resetPasswordData;
    }
}

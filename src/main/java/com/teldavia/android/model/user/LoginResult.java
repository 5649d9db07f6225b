/*
 * Gson model of a login response, adding the comment, data, token and username keys to
 * BaseResponseItem.
 */
package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.BaseResponseItem;

/**
 * Model class for LoginResult response
 */

public class LoginResult extends BaseResponseItem {

    @SerializedName("_comment")
    public String comment;

    @SerializedName("data")
    public LoginData loginData;

    @SerializedName("token")
    public String token;

    @SerializedName("username")
    public String username;

    /**
     * Has no annotation, so Gson maps it by its field name; callers can also set it with
     * setLoginType.
     */
    private int loginType;


    public void setLoginType(int mLoginType) {
        this.loginType = mLoginType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }
}

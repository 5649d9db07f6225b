package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * The member part ("data") of a login or register answer: the id, the session token and the
 * member's name, e-mail and avatar URL.
 */
public class LoginData {

    @SerializedName("user_id")
    public String userId;
    @SerializedName("token")
    public String token;
    @SerializedName("username")
    public String username;
    @SerializedName("email")
    public String email;
    @SerializedName("avatar")
    public String avatar;
}

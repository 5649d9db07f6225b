/*
 * Gson model of a user profile envelope whose "data" block maps to UserProfileData. success and
 * duration are kept as strings here.
 */
package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("result")
    public String result;

    @SerializedName("success")
    public String success;

    @SerializedName("return_type")
    public String returnType;

    @SerializedName("type")
    public String type;

    @SerializedName("subtype")
    public String subType;

    @SerializedName("duration")
    public String duration;

    @SerializedName("data")
    public UserProfileData data;
}

package com.teldavia.android.model.comments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A member mentioned in a comment ("@name"). pos_start is the index of the '@' in the comment
 * text, as text; "0" or "false" means the mention opens the comment.
 */
public class CommentEntity implements Serializable {

    @SerializedName("username")
    private String username;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("pos_start")
    private String posStart;

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getPosStart() {
        return posStart;
    }
}

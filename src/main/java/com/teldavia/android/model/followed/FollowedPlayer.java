/*
 * One followed player read from JSON: id, name, position, first and last name, sort id, image URL
 * and a notifications flag. Only notifications has a setter, and it changes just this object.
 */
package com.teldavia.android.model.followed;

import com.google.gson.annotations.SerializedName;

public class FollowedPlayer {

    @SerializedName("pid")
    private String id;
    @SerializedName("pname")
    private String name;
    @SerializedName("notifications")
    private boolean notifications;
    @SerializedName("position")
    private String position;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    /**
     * Kept as a String, so sorting it as text is lexical: "10" comes before "9".
     */
    @SerializedName("sort_id")
    private String sortId;
    @SerializedName("image_url")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public String getPosition() {
        return position;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSortId() {
        return sortId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

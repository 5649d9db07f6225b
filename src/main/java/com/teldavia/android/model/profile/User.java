/*
 * Holds a user's name, location and account flags, filled either by the ten-argument constructor
 * or by fromJson from a JSON object.
 */
package com.teldavia.android.model.profile;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    private static final String TAG = User.class.getSimpleName();
    public String name;
    public String userId;
    public String firstName;
    public String lastName;
    public String city;
    public String state;
    public String country;
    public String location;
    public String imageUrl;
    public boolean isPro;
    public boolean isOwner;

    /**
     * userId is not among the parameters, so it stays null on objects built this way.
     */
    public User(String name, String firstName, String lastName, String city, String state, String country, String location, String imageUrl,
                boolean isPro, boolean isOwner) {
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.state = state;
        this.country = country;
        this.location = location;
        this.imageUrl = imageUrl;
        this.isPro = isPro;
        this.isOwner = isOwner;
    }

    public User() {

    }

    /**
     * Every key is optional. A missing or JSON null value leaves the string fields null and the
     * flags false, while optString makes a missing userId an empty string. A present value of the
     * wrong kind still throws: "is_pro": "yes" fails because getBoolean accepts only booleans or
     * the text "true" or "false".
     */
    public static User fromJson(JSONObject json) throws JSONException {
        User user = new User();
        user.userId = json.optString("user_id");
        if (!json.isNull("username")) user.name = json.getString("username");
        if (!json.isNull("first_name")) user.firstName = json.getString("first_name");
        if (!json.isNull("last_name")) user.lastName = json.getString("last_name");
        if (!json.isNull("city")) user.city = json.getString("city");
        if (!json.isNull("state")) user.state = json.getString("state");
        if (!json.isNull("country")) user.country = json.getString("country");
        if (!json.isNull("location")) user.location = json.getString("location");
        if (!json.isNull("image_url")) user.imageUrl = json.getString("image_url");
        if (!json.isNull("is_pro")) user.isPro = json.getBoolean("is_pro");
        if (!json.isNull("is_owner")) user.isOwner = json.getBoolean("is_owner");
        return user;
    }

}

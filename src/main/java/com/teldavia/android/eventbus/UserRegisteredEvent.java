/*
 * Stores the LoginResult passed to the constructor as registered user data and returns it
 * unchanged from its getter.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.LoginResult;

public class UserRegisteredEvent {

    private LoginResult mRegisteredUserData;

    public UserRegisteredEvent(LoginResult registeredUserData) {
        mRegisteredUserData = registeredUserData;
    }

    public LoginResult getRegisteredUserData() {
        return mRegisteredUserData;
    }
}

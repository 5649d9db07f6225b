/*
 * Wraps a LoginResult given to the constructor and returns that same reference from
 * getLoginResult.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.LoginResult;

public class UserLoggedInEvent {

    private LoginResult mLoginResult;

    public UserLoggedInEvent(LoginResult loginResult) {
        mLoginResult = loginResult;
    }

    public LoginResult getLoginResult() {
        return mLoginResult;
    }
}

package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.LoginResult;

/**
 * Event that indicates that user has successfully logged in with a social account
 */
public class SocialLoginSucceed {

    /**
     * Keeps the LoginResult reference as given; null is stored without a check.
     */
    private LoginResult loginResult;

    public SocialLoginSucceed(LoginResult loginResult){
        this.loginResult = loginResult;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }
}

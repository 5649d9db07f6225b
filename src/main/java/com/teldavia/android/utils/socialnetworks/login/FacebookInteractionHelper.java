package com.teldavia.android.utils.socialnetworks.login;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

/**
 * Initializing SDK and assign this initialized SDK to the activity that wants to interact with Facebook
 */

public abstract class FacebookInteractionHelper {

    protected AppCompatActivity mActivity;
    private CallbackManager mFbCallbackManager;

    public FacebookInteractionHelper(AppCompatActivity activity) {
        mActivity = activity;
        baseInit();
    }

    /**
     * Runs from the constructor, so the SDK is initialized and the callback manager exists before
     * a subclass constructor registers callbacks on it.
     */
    private void baseInit() {
        FacebookSdk.sdkInitialize(mActivity);
        mFbCallbackManager = CallbackManager.Factory.create();
    }

    public CallbackManager getFbCallbackManager() {
        return mFbCallbackManager;
    }

    public abstract void release();
}

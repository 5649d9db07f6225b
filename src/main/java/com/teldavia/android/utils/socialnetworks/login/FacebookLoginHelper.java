/*
 * Runs a Facebook login and then a server login with the resulting token. login() starts token
 * tracking and asks LoginManager for the public_profile and email read permissions. The outcome
 * arrives in mFbLoginCallback through the callback manager created by the base class. On success,
 * a Graph "me" request fetches the email, and the token and email go to
 * PlayerlineService.processSocialLogin. A SocialLoginSucceed event on the bus then stores the
 * server's login data and notifies the caller. release() undoes the bus registration, the callback
 * and the token tracking.
 */
package com.teldavia.android.utils.socialnetworks.login;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.SocialLoginSucceed;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.SharedPreference;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper extends FacebookInteractionHelper implements IPlayerLineView {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Static, so every instance shares one callback: constructing another helper replaces it, and
     * release() on any instance clears it for all.
     */
    private static FacebookLoginCallback sFacebookLoginCallback;

    private AccessToken mFbAccessToken;

    private final List<String> FACEBOOK_PERMISSIONS_LIST =
            Arrays.asList("public_profile", "email");

    private FacebookCallback<LoginResult> mFbLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            if (loginResult != null) {
                Log.d(TAG, "Facebook login success.");

                // The token is read from the SDK's current token rather than from loginResult, and
                // the Graph callback below uses it for getToken().
                mFbAccessToken = AccessToken.getCurrentAccessToken();

                // Show progress dialog
                ((BaseActionBarActivity)mActivity).showProgressDialog("",
                        mActivity.getString(R.string.getting_fb_account_data));

                // The request completes asynchronously. The server login starts only when the
                // response holds a JSON object with an email field; without an email nothing is
                // sent to the server.
                GraphRequest request = GraphRequest.newMeRequest(
                        mFbAccessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                if (jsonObject != null) {

                                    Log.d(TAG, "FB user: " + jsonObject.toString());

                                    // Pull data from the FB
                                    String email = null;

                                    if (jsonObject.has(FacebookParameters.EMAIL)) {
                                        try {
                                            email = jsonObject.getString(FacebookParameters.EMAIL);
                                            // The provider name "facebook" tells the server which
                                            // token type it gets, and passing this helper routes
                                            // connection errors back to onConnectionError.
                                            PlayerlineService.processSocialLogin(mActivity,
                                                    mFbAccessToken.getToken(),
                                                    email,
                                                    "facebook",
                                                    FacebookLoginHelper.this);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        });

                // Only the email field is requested, which is the single field the callback above
                // reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields",
                        FacebookParameters.EMAIL);
                request.setParameters(parameters);
                request.executeAsync();
            }
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "Facebook login has been cancelled");
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(TAG, "Error occured during Facebook login. Error message: " + e.getMessage());

            // Falls back to the generic server error text when the exception carries a null or
            // empty message.
            String errorMessage = mActivity.getString(R.string.server_error_message);
            if (e != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
                errorMessage = e.getMessage();
            }

            sFacebookLoginCallback.onFacebookLoginFailure(errorMessage);
        }
    };
    private AccessTokenTracker mFbAccessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken accessToken, AccessToken accessToken1) {
            // The second argument is the new token, so mFbAccessToken follows any token refresh
            // while tracking is on.
            mFbAccessToken = accessToken1;
            Log.d(TAG, "FB access token changed");
            Log.d(TAG, "FB userId: " + accessToken1.getUserId());
        }
    };

    public FacebookLoginHelper(AppCompatActivity activity,
                               FacebookLoginCallback callback) {
        super(activity);
        sFacebookLoginCallback = callback;
        // Registering on the bus lets onSocialLoginSucceed receive events; release() must undo
        // this.
        BusProvider.getInstance().register(this);

        // Login results reach mFbLoginCallback only if the activity forwards its activity results
        // to getFbCallbackManager().
        LoginManager.getInstance().registerCallback(getFbCallbackManager(),
                mFbLoginCallback);
    }

    @Subscribe
    public void onSocialLoginSucceed(SocialLoginSucceed eventObject) {
        Log.d(TAG, "onSocialLoginSucceed");
        // Events without a server login result are ignored, so neither the preferences nor the
        // caller are touched.
        if (eventObject != null && eventObject.getLoginResult() != null) {
            saveUserDataAfterLogin(eventObject.getLoginResult());
            sFacebookLoginCallback.onFacebookLoginSucceed();
        }
    }

    @Override
    public void release() {
        // Unregisters first so that no later SocialLoginSucceed event reaches the cleared
        // callback.
        BusProvider.getInstance().unregister(this);
        sFacebookLoginCallback = null;
        mFbAccessTokenTracker.stopTracking();
    }

    @Override
    public void onConnectionError(Object caller, boolean retry, NetworkErrorTypes errorType, String message, NetworkErrorEvent eventObject) {
        // The host activity must be a BaseActionBarActivity, or the cast throws
        // ClassCastException.
        Log.d(TAG, "onConnectionError called");
        ((BaseActionBarActivity)mActivity).onConnectionError(caller, retry, errorType, message, eventObject);
    }

    /**
     * Saves the server's login data to Shared Preferences
     *
     * @param loginResult LoginResult object
     */
    private void saveUserDataAfterLogin(com.teldavia.android.model.user.LoginResult loginResult) {
        // Unlike the Google flow, the username, email and avatar here all come from the server's
        // login data, written together with the login flag and the account type.
        SharedPreference.putData(mActivity, SharedPreference.USER_ID, loginResult.loginData.userId);
        SharedPreference.putData(mActivity, SharedPreference.APPTOKEN, loginResult.loginData.token);
        SharedPreference.putData(mActivity, SharedPreference.USERNAME, loginResult.loginData.username);
        SharedPreference.putData(mActivity, SharedPreference.EMAIL, loginResult.loginData.email);
        SharedPreference.putData(mActivity, SharedPreference.LOGGED_USER_AVATAR, loginResult.loginData.avatar);
        SharedPreference.putData(mActivity, SharedPreference.ISLOGIN, "TRUE");
        SharedPreference.putData(mActivity, SharedPreference.ACCOUNT, "FACEBOOK");
    }

    public void login() {
        // Tracking starts before the login request so that a token issued during login updates
        // mFbAccessToken.
        mFbAccessTokenTracker.startTracking();

        LoginManager.getInstance().logInWithReadPermissions(mActivity,
                FACEBOOK_PERMISSIONS_LIST);
    }

    /**
     * The same Graph field name is used both in the request parameters and when reading the
     * response.
     */
    interface FacebookParameters {
        String EMAIL = "email";
    }


    /**
     * Success is reported only after the server login data is saved; failure is reported only for
     * Facebook SDK errors.
     */
    public interface FacebookLoginCallback {
        void onFacebookLoginSucceed();
        void onFacebookLoginFailure(String errorMessage);
    }
}

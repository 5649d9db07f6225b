package com.teldavia.android.utils.socialnetworks.login;

import android.util.Log;

import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.SharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a Google user, fetched with an access token from the user info server, to the server as a
 * Google login. The server's answer is a SocialLoginSucceed event; GoogleLogin stores its id and
 * token.
 */
public class GoogleLoginHelper implements IPlayerLineView {

    private final String TAG = this.getClass().getSimpleName();

    private BaseActionBarActivity mActivity;

    public GoogleLoginHelper(BaseActionBarActivity activity) {
        mActivity = activity;
    }

    /**
     * Stores the identity known locally, as GoogleLogin does, then sends the profile JSON and the
     * access token to the server. The login flag is stored with the server's answer.
     */
    public void sendgoogleuser(String json, String token, String email) {
        SharedPreference.putData(mActivity, SharedPreference.ACCOUNT, "GOOGLE");
        SharedPreference.putData(mActivity, SharedPreference.EMAIL, email);
        try {
            SharedPreference.putData(mActivity, SharedPreference.USERNAME, new JSONObject(json).optString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PlayerlineService.processSocialLogin(mActivity, token, json, "google", this);
    }

    @Override
    public void onConnectionError(Object caller, boolean retry, NetworkErrorTypes errorType, String message, NetworkErrorEvent eventObject) {
        Log.d(TAG, "onConnectionError called");
        mActivity.onConnectionError(caller, retry, errorType, message, eventObject);
    }
}

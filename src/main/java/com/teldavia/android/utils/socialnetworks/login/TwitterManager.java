/*
 * Signs a user in with Twitter in two hops and shares news items as web tweets. login() runs the
 * Twitter authorization; on success it packs the user id, screen name and token secret into a JSON
 * string and passes it, with the token, to PlayerlineService.processSocialLogin, giving this
 * helper as the view for connection errors. The server's answer arrives as a SocialLoginSucceed
 * bus event, which reaches a helper only once the two-argument constructor has registered it. The
 * failure path and the bus handler both report through the static callback, so release() ends both
 * the subscription and the reporting.
 */
package com.teldavia.android.utils.socialnetworks.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.SocialLoginSucceed;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.SharedPreference;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter login and share. Login authorizes with Twitter, sends the session to the server, then
 * stores the server's login data when the bus reports success. Share opens the tweet composer on
 * the web with the item's title and link.
 */
public class TwitterManager implements IPlayerLineView {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Static like the other login helpers' callbacks: the most recently built helper's callback is
     * the one reported to, and release clears it.
     */
    private static TwitterLoginCallback sTwitterLoginCallback;

    /**
     * Used as the context for authorization, the stored preferences, the share intent and the
     * error string, and cast to BaseActionBarActivity when connection errors are forwarded.
     */
    private AppCompatActivity mActivity;

    /**
     * Created by login(); null for a helper that only shares.
     */
    private TwitterAuthClient mTwitterAuthClient;

    public TwitterManager(AppCompatActivity activity) {
        mActivity = activity;
    }

    public TwitterManager(AppCompatActivity activity, TwitterLoginCallback callback) {
        this(activity);
        sTwitterLoginCallback = callback;
        // Needed for onSocialLoginSucceed to receive the server result; release() must unregister.
        BusProvider.getInstance().register(this);
    }

    /**
     * Results reach the authorize callback only if the activity forwards onActivityResult here.
     */
    public TwitterAuthClient getTwitterAuthClient() {
        return mTwitterAuthClient;
    }

    /**
     * Each call builds a new TwitterAuthClient and replaces the one getTwitterAuthClient returns,
     * so the activity must forward its result to the client of the latest call.
     */
    public void login() {
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(mActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                Log.d(TAG, "Twitter login success: " + session.getUserName());
                // Stays null if building the JSON throws, and is then passed on as null.
                String userData = null;
                try {
                    JSONObject user = new JSONObject();
                    user.put("id", session.getUserId());
                    user.put("screen_name", session.getUserName());
                    // The token secret travels inside the JSON string, while the token itself is a
                    // separate argument.
                    user.put("secret", session.getAuthToken().secret);
                    userData = user.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The helper itself is passed as the IPlayerLineView, so connection errors from
                // this call come to onConnectionError below.
                PlayerlineService.processSocialLogin(mActivity,
                        session.getAuthToken().token,
                        userData,
                        "twitter",
                        TwitterManager.this);
            }

            @Override
            public void failure(TwitterException e) {
                Log.d(TAG, "Error occured during Twitter login. Error message: " + e.getMessage());
                // Falls back to the generic server error text when the exception's message is null
                // or empty; for example, a message of "" reports the resource string instead.
                String errorMessage = mActivity.getString(R.string.server_error_message);
                if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                    errorMessage = e.getMessage();
                }
                // Null before any two-argument constructor has run, or after release(); the
                // failure is then only logged.
                if (sTwitterLoginCallback != null) {
                    sTwitterLoginCallback.onTwitterLoginFailure(errorMessage);
                }
            }
        });
    }

    @Subscribe
    public void onSocialLoginSucceed(SocialLoginSucceed eventObject) {
        Log.d(TAG, "onSocialLoginSucceed");
        // Ignores an event without a login result; otherwise it writes each loginData field, marks
        // the user logged in and tells the callback.
        if (eventObject != null && eventObject.getLoginResult() != null) {
            SharedPreference.putData(mActivity, SharedPreference.USER_ID, eventObject.getLoginResult().loginData.userId);
            SharedPreference.putData(mActivity, SharedPreference.APPTOKEN, eventObject.getLoginResult().loginData.token);
            SharedPreference.putData(mActivity, SharedPreference.USERNAME, eventObject.getLoginResult().loginData.username);
            SharedPreference.putData(mActivity, SharedPreference.EMAIL, eventObject.getLoginResult().loginData.email);
            SharedPreference.putData(mActivity, SharedPreference.LOGGED_USER_AVATAR, eventObject.getLoginResult().loginData.avatar);
            // Stored as the string "TRUE", the same form the test host's logInAs writes.
            SharedPreference.putData(mActivity, SharedPreference.ISLOGIN, "TRUE");
            // ACCOUNT records which provider produced the stored session.
            SharedPreference.putData(mActivity, SharedPreference.ACCOUNT, "TWITTER");
            // A separate boolean flags a Twitter sign-in alongside the ACCOUNT string.
            SharedPreference.putBooleanData(mActivity, SharedPreference.IS_LOGGED_IN_TWITTER_ACCOUNT, true);
            if (sTwitterLoginCallback != null) {
                sTwitterLoginCallback.onTwitterLoginSucceed();
            }
        }
    }

    public void share(NewsItem newsItem) {
        Uri tweetUri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                .appendQueryParameter("text", newsItem.title)
                .appendQueryParameter("url", newsItem.hashUrl)
                .build();
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, tweetUri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.no_app_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unregisters this instance but clears the callback shared by every instance, so releasing an
     * older helper also silences a newer one.
     */
    public void release() {
        BusProvider.getInstance().unregister(this);
        sTwitterLoginCallback = null;
    }

    /**
     * Hands the error to the hosting activity, which must be a BaseActionBarActivity for the cast
     * to succeed.
     */
    @Override
    public void onConnectionError(Object caller, boolean retry, NetworkErrorTypes errorType, String message, NetworkErrorEvent eventObject) {
        Log.d(TAG, "onConnectionError called");
        ((BaseActionBarActivity) mActivity).onConnectionError(caller, retry, errorType, message, eventObject);
    }

    /**
     * onTwitterLoginFailure receives a readable message: either the exception's own text or the
     * generic server error.
     */
    public interface TwitterLoginCallback {
        void onTwitterLoginSucceed();
        void onTwitterLoginFailure(String errorUrl);
    }
}

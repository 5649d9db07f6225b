package com.teldavia.android.utils.socialnetworks.login;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in: whoever receives the client posted by login() starts the sign-in and passes the
 * result back to handleSignInResult.
 */
public class GoogleLogin implements IPlayerLineView{

    private final String TAG = this.getClass().getSimpleName(); // log tag

    private final AppCompatActivity activity;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Static, so the most recently constructed instance's callback is shared by all instances and
     * release() clears it for all of them.
     */
    private static GoogleSignInCallback sCallback;

    public GoogleLogin(AppCompatActivity mActivity, GoogleSignInCallback callback) {
        activity = mActivity;
        sCallback = callback;
        BusProvider.getInstance().register(this);

        init();
    }

    private void init() {
        // The ID token is requested for the server client id, and that token is what
        // processSocialLogin sends to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(activity.getString(R.string.server_client_id))
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void release() {
        BusProvider.getInstance().unregister(this);
        sCallback = null;
    }

    /**
     * Try to login to Google
     * This will post GoogleSignInClient object to EventBus to capture responsible class
     * that will receive the result with {@link GoogleLogin#handleSignInResult} method.
     */
    public void login() {
        // Post GoogleSignInClient object to EventBus
        BusProvider.getInstance().post(mGoogleSignInClient);
    }

    /**
     * Only ends the Google client session; the stored preferences are left as they are.
     */
    public void logout() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d(TAG, "Signed out successfully");
                        }
                    });
        }
    }

    /**
     * Handle the result got from Google and process it.
     *
     * @param completedTask task that includes account details
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        try {
            // getResult throws ApiException when sign-in failed, which skips saving and the server
            // call.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.e(TAG, "handleSignInResult: OK");
            // ISLOGIN, USER_ID and APPTOKEN are stored only with the success event.
            saveUserData(account); // save user's data for use in later

            // If building the JSON fails, accountData stays null and the server call still goes
            // ahead with it.
            String accountData = null;
            try {
                accountData = buildGoogleUserData(account);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Send the user's data to the server
            PlayerlineService.processSocialLogin(activity,
                    account.getIdToken(),
                    accountData,
                    "google",
                    GoogleLogin.this);

        } catch (ApiException e) {

            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e(TAG, "handleSignInResult:" + e.getMessage());
            // The callback is null after release(), so a late failure is only logged.
            if (sCallback != null) {
                sCallback.onGoogleSignInFailed(e.getMessage());
            }
        }
    }

    /**
     * Returns null for a null account. For a full account the result looks like
     * {"id":...,"email":...,"name":...,"given_name":...,"family_name":...,"picture":...,"data":{"email":...}}.
     * org.json drops keys whose value is null, so missing names are omitted rather than sent as
     * null.
     */
    private String buildGoogleUserData(GoogleSignInAccount account) throws JSONException {
        if (account == null) {
            return null;
        }

        JSONObject profileData = new JSONObject();
        profileData.put(GoogleUserParams.ID, account.getId());
        profileData.put(GoogleUserParams.EMAIL, account.getEmail());
        profileData.put(GoogleUserParams.NAME, account.getDisplayName());
        profileData.put(GoogleUserParams.GIVEN_NAME, account.getGivenName());
        profileData.put(GoogleUserParams.FAMILY_NAME, account.getFamilyName());
        JSONObject accountData = new JSONObject();
        accountData.put(GoogleUserParams.EMAIL, account.getEmail());
        // "picture" is included only when the account has a photo.
        if (account.getPhotoUrl() != null) {
            profileData.put(GoogleUserParams.PICTURE, account.getPhotoUrl().toString());
        }
        profileData.put(GoogleUserParams.DATA, accountData);

        return profileData.toString();
    }

    /**
     * Stores the identity known locally; the server-issued id and token and the login flag are
     * written later in onSocialLoginSucceed.
     */
    private void saveUserData(GoogleSignInAccount account) {
        Log.d(TAG, "account data: ID: " + account.getId() +
                " | email: " +account.getEmail());

        SharedPreference.putData(activity, SharedPreference.ACCOUNT, "GOOGLE");
        SharedPreference.putData(activity, SharedPreference.USERNAME, account.getDisplayName());
        SharedPreference.putData(activity, SharedPreference.EMAIL, account.getEmail());
    }

    @Subscribe
    public void onSocialLoginSucceed(SocialLoginSucceed eventObject) {
        Log.d(TAG, "onSocialLoginSucceed");
        // Only the server-issued id, token and login flag are stored here; username and email were
        // saved in saveUserData.
        if (eventObject != null && eventObject.getLoginResult() != null) {
            // Save user's data
            SharedPreference.putData(activity, SharedPreference.USER_ID, eventObject.getLoginResult().loginData.userId);
            SharedPreference.putData(activity, SharedPreference.APPTOKEN, eventObject.getLoginResult().loginData.token);
            SharedPreference.putData(activity, SharedPreference.ISLOGIN, "TRUE");

            if (sCallback != null) {
                sCallback.onGoogleSignInSucceed();
            }
        }
    }

    @Override
    public void onConnectionError(Object caller, boolean retry, NetworkErrorTypes errorType, String message, NetworkErrorEvent eventObject) {
        // Connection errors go to the activity, whose network error dialog retries the login.
        Log.d(TAG, "onConnectionError: " +message);
        ((BaseActionBarActivity) activity).onConnectionError(caller, retry, errorType, message, eventObject);
    }

    /**
     * JSON keys of the profile payload sent to the server.
     */
    interface GoogleUserParams {
        String ID = "id";
        String EMAIL = "email";
        String VERIFIED_EMAIL = "verified_email";
        String NAME = "name";
        String GIVEN_NAME = "given_name";
        String FAMILY_NAME = "family_name";
        String LINK = "link";
        String PICTURE = "picture";
        String GENDER = "gender";
        String LOCALE = "locale";
        String DATA = "data";
        String DESCRIPTION = "description";
    }

    public interface GoogleSignInCallback {
        void onGoogleSignInSucceed();
        void onGoogleSignInFailed(String errorMessage);
    }
}

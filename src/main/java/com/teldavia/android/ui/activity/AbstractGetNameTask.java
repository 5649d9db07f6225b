/*
 * Runs on a background thread: it gets an access token from a subclass, fetches the user's Google
 * profile JSON with it, and hands that JSON, the token and the email to GoogleLoginHelper.
 * doInBackground turns IOException and JSONException into onError calls, and the fetch method
 * reports bad status codes through onError itself. onError decides how a failure surfaces: a
 * connection-error callback on the activity, a NetworkErrorEvent on the event bus, or a toast
 * posted to the UI thread. fetchToken is the one method a subclass supplies, and a null token ends
 * the task quietly.
 */
package com.teldavia.android.ui.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.HttpResponseUtils;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.api.utils.NetworkStateChecker;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.utils.managers.LogManager;
import com.teldavia.android.utils.socialnetworks.login.GoogleLoginHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
    protected static final String TAG = "TokenInfoTask";
    private static final String NAME_KEY = "given_name";
    protected BaseActionBarActivity mActivity;
    protected String mScope;
    protected String mEmail;
    protected int mRequestCode;

    /**
     * Package-private, so subclasses outside this package cannot call it.
     */
    AbstractGetNameTask(BaseActionBarActivity activity, String email, String scope, int requestCode) {
        this.mActivity = activity;
        this.mScope = scope;
        this.mEmail = email;
        this.mRequestCode = requestCode;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            fetchNameFromProfileServer();
        } catch (IOException ex) {
            onError("Following Error occured, please try again. " + ex.getMessage(), null, ex);
        } catch (JSONException e) {
            onError("Bad response: " + e.getMessage(), null, e);
        }
        return null;
    }

    /**
     * Chooses the channel by exception. A null e posts a "Server error" event with the default
     * message. An IOException becomes a no-connection callback when the network is down, or
     * otherwise a bus event carrying its localized message. Any other exception, such as
     * JSONException, shows msg as a toast. server fills the event's server field and is empty when
     * null.
     */
    protected void onError(String msg, String server, Exception e) {
        Log.d(TAG, "orError called with message: " + msg);

        String message = "Response not available";

        if (e != null) {
            LogManager.e(TAG, "Exception: ", e);
            if (e instanceof IOException || e instanceof UnknownHostException) {
                // Connectivity is checked at failure time to tell a lost connection apart from a
                // server-side failure.
                if (!NetworkStateChecker.isNetworkAvailable(mActivity)) {
                    Log.i(TAG, mActivity.getString(R.string.no_internet_connection_message));
                    mActivity.onConnectionError(null, false, NetworkErrorTypes.NO_INTERNET_CONNECTION,
                        "", new NetworkErrorEvent(message, "No internet connection", server != null ? server : "", null));
                } else {
                    message = e != null ? e.getLocalizedMessage() : message;
                    BusProvider.getInstance().post(new NetworkErrorEvent(message, "Server error", server != null ? server : "", null));
                }
            } else {
                // onError runs on the background thread, and a toast needs the main looper.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            message = e != null ? e.getLocalizedMessage() : message;
            BusProvider.getInstance().post(new NetworkErrorEvent(message, "Server error", server != null ? server : "", null));
        }
    }

    /**
     * Runs on the background thread; returning null ends the task with no request and no error.
     */
    protected abstract String fetchToken() throws IOException;

    /**
     * Fetches an access token, requests the user's profile from the user info server with it
     * and passes the profile to {@link GoogleLoginHelper}.
     *
     * @throws IOException            Error making the request
     * @throws JSONException          Error handling the response from server
     */
    private void fetchNameFromProfileServer() throws IOException, JSONException {
        String token = fetchToken();
        if (token == null) {
            return;
        }
        URL url = new URL("https://www.googleapis.com/oauth2/v1/userinfo?access_token=" + token);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            int sc = con.getResponseCode();
            // Only 200 counts as success; any other 2xx code falls to the generic error branch.
            if (sc == 200) {
                InputStream is = con.getInputStream();
                try {
                    String json = readResponse(is);
                    LogManager.e("REsponse", json);
                    new GoogleLoginHelper(mActivity).sendgoogleuser(json,token,mEmail);
                } finally {
                    // Closing in finally releases the stream even if reading or GoogleLoginHelper
                    // throws.
                    is.close();
                }
                return;
            } else if (sc == HttpResponseUtils.HttpErrors.AUTHORIZATION_ERROR) {
                // Drops the rejected token from the local cache so the next fetchToken can get a
                // fresh one. onError gets a null e here, so it posts a bus event rather than a
                // toast.
                GoogleAuthUtil.invalidateToken(mActivity, token);
                onError("Server auth error, please try again.", url.toString(), null);
                InputStream es = con.getErrorStream();
                // The error body may be absent, so it is logged only when getErrorStream returns a
                // stream.
                if (es != null) {
                    try {
                        Log.i(TAG, "Server auth error: " + readResponse(es));
                    } finally {
                        es.close();
                    }
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                return;
            } else {
                onError("Server returned the following error code: " + sc, url.toString(), null);
                return;
            }
        } finally {
            // The finally block runs on every path, including the early returns and exceptions, so
            // the connection is always released.
            con.disconnect();
        }
    }

    /**
     * Reads the response from the input stream and returns it as a string.
     */
    private static String readResponse(InputStream is) throws IOException {
        // Collects the raw bytes first and decodes once at the end, so a multi-byte UTF-8
        // character split across two 2048-byte reads is not garbled. read returns -1 only at end
        // of stream, and the stream is left open for the caller to close.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }

    /**
     * Parses the response and returns the first name of the user.
     *
     * @throws JSONException if the response is not JSON or if first name does not exist in response
     */
    private String getFirstName(String jsonResponse) throws JSONException {
        JSONObject profile = new JSONObject(jsonResponse);
        return profile.getString(NAME_KEY);
    }
}

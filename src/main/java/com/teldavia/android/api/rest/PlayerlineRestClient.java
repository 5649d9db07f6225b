/*
 * Opens HTTP connections for the API. executePostRequest and executeGetRequest configure and send
 * a request and return the live HttpURLConnection for the caller to read, while
 * executePostWithAttachedFile uploads form fields plus an image through MultipartUtility and
 * returns the response body. Every request carries the Cookie header from HttpHelper.getCookiesStr
 * with the stored session id, plus a User-Agent from Utils. The two connection methods take their
 * timeouts from ConfigManager rather than the constants declared here. They throw a no-internet
 * exception when connectivity is missing before or after a failure, and return null on other
 * connection errors.
 */
package com.teldavia.android.api.rest;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.teldavia.android.R;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.api.rest.exception.ServerErrorException;
import com.teldavia.android.api.utils.MultipartUtility;
import com.teldavia.android.api.utils.NetworkStateChecker;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Unified API to execute and receive http connections.
 */
public class PlayerlineRestClient {

    /**
     * The constant LOG_TAG.
     */
    private static final String LOG_TAG = PlayerlineRestClient.class.getSimpleName();

    /**
     * The constant READ_TIMEOUT.
     */
    public static final int READ_TIMEOUT = 30000;

    /**
     * The constant CONNECTION_TIMEOUT.
     */
    public static final int CONNECTION_TIMEOUT = 30000;

    /**
     * The constant POST.
     */
    private static final String POST = "POST";

    /**
     * The constant GET.
     */
    private static final String GET = "GET";

    /**
     * The constant CONTENT_TYPE.
     */
    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * The constant TYPE_APPLICATION_JSON.
     */
    private static final String TYPE_APPLICATION_JSON = "application/json";

    /**
     * The constant UTF_8.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * Execute post request http url connection.
     *
     * @param context the context
     * @param reqUrl  the req url
     * @param params  the params
     * @return the http url connection
     */
    public static HttpURLConnection executePostRequest(Context context, String reqUrl, List<Pair<String, String>> params) throws BaseRequestException {
        HttpURLConnection httpConn = null;
        // The stored session id is passed as the extra cookie; getCookiesStr leaves it out when it
        // is null or "nothing".
        String sessionId = SharedPreference.getData(context, SharedPreference.SESSION_ID);

        if (!NetworkStateChecker.isNetworkAvailable(context)) {
            Log.i(LOG_TAG, context.getString(R.string.no_internet_connection_message));
            // Utils.getConvertedParams turns the pairs into the name/value list that
            // NetworkErrorEvent stores for the failed request.
            throw HttpHelper.buildNoInternetException(reqUrl, null, Utils.getConvertedParams(params));
        }

        try {
            // When params is null, the POST is sent with an empty body and no test_cases flag.
            String postParams = "";
            if (params != null) {
                if (SharedPreference.getBooleanData(context, SharedPreference.IS_TEST_CASES_ENABLED)) {
                    // This adds to the caller's list, so the list must be mutable; the flag is
                    // then serialized along with the other pairs.
                    params.add(new Pair<>("test_cases", "1"));
                }
                postParams = getPostParamsAsString(params);
            }

            URL url = new URL(reqUrl);
            httpConn = (HttpURLConnection) url.openConnection();

            httpConn.setRequestMethod(POST);
            Log.d(LOG_TAG, "Timeout from config: " + ConfigManager.getInstance().getNetworkingConfig().getTimeoutAfterSeconds());
            // The config value is in seconds, so 30 gives 30000 ms for both the connect and read
            // timeouts; it is read again on each request, so a changed config applies to the next
            // call.
            httpConn.setConnectTimeout(ConfigManager.getInstance().getNetworkingConfig().getTimeoutAfterSeconds() * 1000);
            httpConn.setReadTimeout(ConfigManager.getInstance().getNetworkingConfig().getTimeoutAfterSeconds() * 1000);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);

            httpConn.setRequestProperty("Cookie", HttpHelper.getCookiesStr(context, sessionId));
            httpConn.setRequestProperty("User-Agent", Utils.getUserAgent(context));

            // getOutputStream opens the connection, and headers can no longer be set after that,
            // so every setRequestProperty call must come before it; the later connect() adds
            // nothing.
            OutputStream os = httpConn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, UTF_8));
            // The body is written exactly as getPostParamsAsString built it, encoded as UTF-8
            // bytes but not URL-encoded.
            writer.write(postParams);
            writer.flush();
            writer.close();
            os.close();

            httpConn.connect();

        } catch (IOException error) {
            error.printStackTrace();

            if (!NetworkStateChecker.isNetworkAvailable(context)) {
                Log.i(LOG_TAG, context.getString(R.string.no_internet_connection_message));
                throw HttpHelper.buildNoInternetException(reqUrl, HttpHelper.getResponseMessage(httpConn), Utils.getConvertedParams(params));
            }

            Log.i(LOG_TAG, error.getMessage() == null ? "Unknown connection error occurred." : error.getMessage());

            // A failed request with a connection is disconnected and reported as null; if the URL
            // could not be built, httpConn is still null and the method also returns null below.
            if (httpConn != null) {
                httpConn.disconnect();
                return null;
            }
        }

        // On success the connection is returned open, and nothing here disconnects it; the caller
        // reads the response from it.
        return httpConn;
    }

    /**
     * Execute get request http url connection.
     *
     * @param reqUrl the req url
     * @return the http url connection
     */
    public static HttpURLConnection executeGetRequest(Context context, String reqUrl) throws BaseRequestException {
        HttpURLConnection httpConn = null;
        String sessionId = SharedPreference.getData(context, SharedPreference.SESSION_ID);

        if (!NetworkStateChecker.isNetworkAvailable(context)) {
            Log.i(LOG_TAG, context.getString(R.string.no_internet_connection_message));
            throw HttpHelper.buildNoInternetException(reqUrl, null, null);
        }

        try {
            URL url = new URL(reqUrl);

            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod(GET);
            httpConn.setRequestProperty(CONTENT_TYPE, TYPE_APPLICATION_JSON);
            httpConn.setConnectTimeout(ConfigManager.getInstance().getNetworkingConfig().getTimeoutAfterSeconds() * 1000);
            httpConn.setReadTimeout(ConfigManager.getInstance().getNetworkingConfig().getTimeoutAfterSeconds() * 1000);
            httpConn.setRequestProperty("Cookie", HttpHelper.getCookiesStr(context, sessionId));
            httpConn.setRequestProperty("User-Agent", Utils.getUserAgent(context));
            httpConn.connect();
            // getResponseCode forces the request to be sent and the status to be read, so
            // connection failures are caught here rather than by the caller.
            Log.i(LOG_TAG, String.valueOf(httpConn.getResponseCode()));
        } catch (IOException ioException) {
            ioException.printStackTrace();

            // As in executePostRequest, a lost connection becomes a NoInternetConnectionException
            // and any other failure becomes a null return.
            if (!NetworkStateChecker.isNetworkAvailable(context)) {
                Log.i(LOG_TAG, context.getString(R.string.no_internet_connection_message));
                throw HttpHelper.buildNoInternetException(reqUrl, HttpHelper.getResponseMessage(httpConn), null);
            }

            String message = ioException.getMessage() == null ? "Unknown connection error occurred." : ioException.getMessage();

            Log.i(LOG_TAG, message);

            if (httpConn != null) {
                httpConn.disconnect();
                return null;
            }
        }

        return httpConn;
    }

    /**
     * Posts the form fields together with the file at the given path as a multipart "avatar" part.
     */
    public static StringBuilder executePostWithAttachedFile(Context context, String requestURL, List<Pair<String, String>> postData, String filePath) throws BaseRequestException {
        // Unlike the other two methods, no connectivity check is made before the upload.
        StringBuilder response = null;
        String sessionId = SharedPreference.getData(context, SharedPreference.SESSION_ID);

        try {
            MultipartUtility multipart = new MultipartUtility(requestURL, UTF_8);

            multipart.addHeaderField("Cookie", HttpHelper.getCookiesStr(context, sessionId));
            multipart.addHeaderField("User-Agent", Utils.getUserAgent(context));

            for (Pair<String, String> item : postData) {
                multipart.addFormField(item.first, item.second);
            }

            File file = new File(filePath);
            // The multipart body is finished and sent only when the file exists; otherwise
            // response stays null and the error below is raised.
            if (file.exists()) {
                multipart.addFilePart("avatar", file);
                response = multipart.finish();
            }

            if (response == null) {
                String message;
                // A missing file gives the image-source message; an existing file with a null
                // finish() result gives the generic retry message.
                if (!file.exists()) {
                    message = "Unable to use the selected image - please try a different image source.";
                } else {
                    message = "Something went wrong. Please, try again later.";
                }

                throw new GeneralErrorException(requestURL, context.getString(R.string.oops_text), message);
            }
            Log.d(LOG_TAG, "Multipart response: " + response);

        } catch (NullPointerException e) {
            // A NullPointerException, such as from a null postData or filePath, becomes a
            // ServerErrorException carrying the generic server error text, with no URL or posted
            // data in its event.
            ServerErrorException error = new ServerErrorException(requestURL);

            NetworkErrorEvent serverResponse = new NetworkErrorEvent("", context.getString(R.string.server_error_message), null, null);

            error.setServerResponse(serverResponse);

            throw error;

        } catch (IOException ex) {
            // An IOException is only printed, so the method returns response, which is still null
            // when the constructor, adding a part or finish() failed.
            ex.printStackTrace();
        }

        return response;
    }


    /**
     * Gets post params as string.
     *
     * @param params the params
     * @return the post params as string
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    public static String getPostParamsAsString(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // The first flag keeps "&" out before the first pair; e.g. [(a,1),(b,2)] gives "a=1&b=2"
        // and an empty list gives "".
        for (Pair<String, String> pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            // Keys and values are appended without URL encoding, so reserved characters in them
            // reach the body unchanged.
            result.append(pair.first).append("=").append(pair.second);
        }

        return result.toString();
    }

    /**
     * Creates an SSLContext for TLSv1.2 initialised with null key managers, trust managers and
     * random source, which makes it use the platform defaults, and returns its socket factory.
     */
    private static SSLSocketFactory getFactorySimple() throws Exception {
        final String TLS = "TLSv1.2";
        String protocol = TLS;
        final SSLContext context = SSLContext.getInstance(protocol);
        context.init(null, null, null);
        return context.getSocketFactory();
    }
}

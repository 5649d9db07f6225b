/*
 * Sends GET requests and form-encoded POST requests over HttpURLConnection with a shared header
 * set: a Cookie built by getCookiesStr that always starts with the device id, a User-Agent from
 * Utils, and fixed 30-second connect and read timeouts. Both request methods check connectivity
 * first and again after an IOException. If the network is gone, they throw the
 * NoInternetConnectionException made by buildNoInternetException. Otherwise they log the error,
 * disconnect, and pass a null connection on to HttpResponseUtils.readResponse, which produces the
 * response text. getResponseMessage supplies the HTTP reason phrase for that exception.
 */
package com.teldavia.android.api.rest;

import android.content.Context;
import android.util.Log;

import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.NoInternetConnectionException;
import com.teldavia.android.api.utils.HttpResponseUtils;
import com.teldavia.android.api.utils.NetworkStateChecker;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.utils.Utils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Unified API to execute and receive http connections.
 */
public class HttpHelper {

    /**
     * The constant TAG.
     */
    private static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * The constant CONNECTION_TIMEOUT.
     */
    public static final int CONNECTION_TIMEOUT = 30000;

    /**
     * The constant WAIT_RESPONSE_TIMEOUT.
     */
    public static final int WAIT_RESPONSE_TIMEOUT = 30000;

    /**
     * Form field names for the social login POST body built in postSocialLoginData.
     */
    public interface Params {
        String AUTHORIZATION = "authorization",
                SERVICE = "service",
                APP_ID = "app_id",
                USER = "user",
                EMAIL = "email";
    }

    public static String doGet(String urlPath, String passedCookies, Context context) throws BaseRequestException {
        HttpURLConnection httpURLConnection = null;
        StringBuilder response = null;

        // Checked before any connection is opened, so an offline device fails at once and the
        // event carries no response message.
        if (!NetworkStateChecker.isNetworkAvailable(context)) {
            throw buildNoInternetException(urlPath, null, null);
        }

        try {
            URL url = new URL(urlPath);
            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Cookie", getCookiesStr(context, passedCookies));
            httpURLConnection.setRequestProperty("User-Agent", Utils.getUserAgent(context));
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpURLConnection.setReadTimeout(WAIT_RESPONSE_TIMEOUT);
            httpURLConnection.connect();
            // getResponseCode makes the connection send the request and read the status line, so
            // network and timeout failures surface here inside the try rather than later in
            // readResponse.
            Log.i(TAG, String.valueOf(httpURLConnection.getResponseCode()));

        } catch (IOException error) {
            if (error instanceof InterruptedIOException) {
                // provide processing if  connection timed out
            }

            error.printStackTrace();

            // Connectivity is checked again so that a drop during the request is reported as no
            // internet; any other IOException is only logged.
            if (!NetworkStateChecker.isNetworkAvailable(context)) {
                throw buildNoInternetException(urlPath, getResponseMessage(httpURLConnection), null);
            }

            Log.i(TAG, error.getMessage() != null ? error.getMessage() : "IOException message not available");
            if (httpURLConnection != null) {
                Log.d(TAG, "httpURLConnection.disconnect()");
                httpURLConnection.disconnect();
                // Nulling the connection means readResponse below receives null after a failed
                // request; what it returns then is decided in HttpResponseUtils.
                httpURLConnection = null;
            }
        }

        response = HttpResponseUtils.readResponse(httpURLConnection, context, null);


        // A null builder from readResponse becomes a null return, so callers of doGet must handle
        // null.
        return response != null ? response.toString() : null;
    }

    /**
     * Posts the four fields service, authorization, user and app_id as an
     * application/x-www-form-urlencoded body and returns the response text.
     */
    public static String postSocialLoginData(String urlPath, String authorization, String user, String service, String passedCookies, Context context) throws BaseRequestException {
        HttpURLConnection httpURLConnection = null;
        StringBuilder response = null;
        List<BasicNameValuePair> signUpProperties = new ArrayList<>(1);
        signUpProperties.add(new BasicNameValuePair(Params.SERVICE, service));
        signUpProperties.add(new BasicNameValuePair(Params.AUTHORIZATION, authorization));
        signUpProperties.add(new BasicNameValuePair(Params.USER, user));
        signUpProperties.add(new BasicNameValuePair(Params.APP_ID, "com.teldavia.android"));


        if (!NetworkStateChecker.isNetworkAvailable(context)) {
            throw buildNoInternetException(urlPath, null, signUpProperties);
        }

        try {
            URL url = new URL(urlPath);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Cookie", getCookiesStr(context, passedCookies));
            httpURLConnection.setRequestProperty("User-Agent", Utils.getUserAgent(context));
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpURLConnection.setReadTimeout(WAIT_RESPONSE_TIMEOUT);

            // setDoOutput must be set before getOutputStream, which opens the connection; the
            // later connect() call then does nothing more because the connection is already open.
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            Log.d(TAG, "Posting " + urlPath);

            // UrlEncodedFormEntity percent-encodes each name and value in UTF-8 and joins them
            // with "&", e.g. service=x&authorization=y&user=z&app_id=com.teldavia.android.
            new UrlEncodedFormEntity(signUpProperties, "UTF-8").writeTo(os);
            os.flush();
            os.close();

            httpURLConnection.connect();

        } catch (IOException error) {
            if (error instanceof InterruptedIOException) {
                // provide processing if  connection timed out
            }

            error.printStackTrace();

            if (!NetworkStateChecker.isNetworkAvailable(context)) {
                // The posted fields go into the exception's event, so the data of the failed
                // request is kept with it.
                throw buildNoInternetException(urlPath, getResponseMessage(httpURLConnection), signUpProperties);
            }

            Log.i(TAG, error.getMessage() != null ? error.getMessage() : "IOException message not available");
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            httpURLConnection = null;
        }

        // As in doGet, after an IOException that is not a network loss the connection is null
        // here.
        response = HttpResponseUtils.readResponse(httpURLConnection, context, signUpProperties);


        return response.toString();
    }

    /**
     * Produces "device_id=<id>" alone when passedCookie is null or the string "nothing"; otherwise
     * it adds "; " and passedCookie unchanged, e.g. "device_id=<id>; sid=42".
     */
    public static String getCookiesStr(Context context, String passedCookie) {
        StringBuilder builder = new StringBuilder();
        builder.append("device_id").append("=").append(Utils.getDeviceId(context));
        if (passedCookie != null && !passedCookie.equals("nothing")) {
            builder.append(";");
            builder.append(" ");

            builder.append(passedCookie);
        }
        Log.d(TAG, "COOKIE built");

        return builder.toString();
    }

    /**
     * Returns the HTTP reason phrase, or "Response unavailable" if reading it throws IOException;
     * only IOException is caught.
     */
    public static String getResponseMessage(HttpURLConnection httpURLConnection) {
        String exception;
        try {
            exception = httpURLConnection.getResponseMessage();
        } catch (IOException ioException) {
            exception = "Response unavailable";
            ioException.printStackTrace();
        }
        return exception;
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw
     * buildNoInternetException(...)". The attached NetworkErrorEvent holds the message, or
     * "Response unavailable" when it is null, together with the fixed text "No internet
     * connection", the URL and any posted fields.
     */
    public static NoInternetConnectionException buildNoInternetException(String urlPath, String exception, List<BasicNameValuePair> dataToPost) {

        NoInternetConnectionException error = new NoInternetConnectionException();

        NetworkErrorEvent errorEvent = new NetworkErrorEvent(exception != null ? exception : "Response unavailable",
                "No internet connection", urlPath, dataToPost);

        error.setNetworkErrorEvent(errorEvent);

        return error;
    }

}

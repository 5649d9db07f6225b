/*
 * Reads the body of an HttpURLConnection into a StringBuilder and turns failures into the request
 * exceptions that RequestExceptionHandler dispatches. readResponse is the entry point. It reads
 * the body and cookies, parses the body with Gson as a ResultError, and throws when the status or
 * the parsed result marks a failure. The private helpers read the error stream, parse JSON, build
 * the timeout exception and get a non-null URL. A non-null connection is disconnected in a finally
 * block, so this happens on every return and throw.
 */
package com.teldavia.android.api.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.teldavia.android.R;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.GeneralErrorException;
import com.teldavia.android.api.rest.exception.RequestTimedOutException;
import com.teldavia.android.api.rest.exception.ServerErrorException;
import com.teldavia.android.api.rest.exception.UnprocessableEntityException;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.model.error.ResultError;
import com.teldavia.android.utils.SharedPreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpResponseUtils {

    private static final String TAG = "HttpResponseUtils";

    /**
     * Returns the full body with line breaks removed, or null when the read is interrupted by an
     * InterruptedIOException other than a timeout. On failure it throws: GeneralErrorException
     * when the body holds an errorMessage, UnprocessableEntityException for 422,
     * RequestTimedOutException on a socket timeout, and otherwise ServerErrorException, including
     * when urlConnection is null. nameValuePairs is only passed into the NetworkErrorEvent, so the
     * failing request's parameters travel with the error.
     */
    public static StringBuilder readResponse(HttpURLConnection urlConnection,
                                             Context context,
                                             List<BasicNameValuePair> nameValuePairs)
            throws BaseRequestException {

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br;
        StringBuilder response = null;
        int responseCode = 0;

        try {
            if (urlConnection != null) {

                // The status is read first so the IOException handler below can still detect 503
                // after getInputStream fails. It stays 0 if getResponseCode itself throws.
                responseCode = urlConnection.getResponseCode();
                // For error statuses getInputStream commonly throws an IOException, so such
                // responses usually reach the IOException handler instead of the status check
                // below.
                try {
                    is = urlConnection.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    String inputLine = br.readLine();
                    response = new StringBuilder();
                    // readLine strips line terminators, so a multi-line body is joined into one
                    // line: "a\nb" becomes "ab".
                    for (; inputLine != null; ) {
                        response.append(inputLine);
                        inputLine = br.readLine();
                    }

                    // Header keys are scanned from index 1 until the first null key. Each header
                    // named exactly Set-Cookie (case-sensitive) has its value stored as
                    // SESSION_ID, in header order.
                    for (int i = 1; ; i++) {
                        String name = urlConnection.getHeaderFieldKey(i);

                        if (name == null) {
                            break;
                        }
                        // Save the session cookie
                        if (name.equals("Set-Cookie")) {
                            SharedPreference.putData(context,
                                    SharedPreference.SESSION_ID,
                                    urlConnection.getHeaderField(i));
                        }
                    }
                    // Log the response in chunks of 1000 characters
                    for (int i = 0; i <= response.toString().length() / 1000; i++) {
                        // Logs the body in 1000-character pieces. A 2500-character body logs
                        // [0,1000), [1000,2000) and [2000,2500). A body of exactly 2000 characters
                        // ends with one empty piece, because the loop runs up to length/1000
                        // inclusive.
                        Log.d(TAG, "Response: " + response.toString().substring(i * 1000, (i + 1) * 1000 > response.toString()
                                .length() ? response.toString().length() : (i + 1) * 1000));
                    }
                    br.close();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // A body that is not valid JSON yields a null error, so result becomes the empty
                // string and only the status code can trigger a failure.
                ResultError error = parseErrorResult(response.toString());
                String result = error != null && error.result != null ? error.result : "";

                // Failure means a status above 400 (400 itself passes) or a parsed result of
                // "failure". A 200 response whose result is "failure" is therefore still thrown as
                // an error.
                if (responseCode > HttpErrors.BAD_REQUEST || "failure".equals(result)) {
                    ServerErrorException serverErrorsException = new ServerErrorException(urlConnection.getURL().toString());
                    if (response != null) {
                        if (error != null && error.errorMessage != null) {
                            // A server-supplied errorMessage takes precedence over every other
                            // failure kind, including 422. It is raised under the oops title
                            // together with the request URL.
                            throw new GeneralErrorException(getUrl(urlConnection), context
                                    .getString(R.string.oops_text), error.errorMessage);
                        }
                        // Falls back to the app's server error string when the HTTP reason phrase
                        // is null.
                        String errorDescription = urlConnection.getResponseMessage() != null ?
                                urlConnection.getResponseMessage() :
                                context.getString(R.string.server_error_message);
                        serverErrorsException.setServerResponse(
                                new NetworkErrorEvent(
                                        response.toString(),
                                        errorDescription,
                                        urlConnection.getURL().toString(),
                                        nameValuePairs));
                    }
                    // A 422 is thrown as UnprocessableEntityException carrying the raw body, and
                    // the prepared ServerErrorException with its event is dropped.
                    if (responseCode == HttpErrors.UNPROCESSABLE_ENTITY) {
                        throw new UnprocessableEntityException(response.toString());
                    }
                    throw serverErrorsException;
                }

            }
        } catch (SocketTimeoutException ex) {
            // This is caught before IOException because SocketTimeoutException is an
            // InterruptedIOException subclass and would otherwise be returned as null below.
            Log.d(TAG, "timeout msg: " + ex.getLocalizedMessage());
            throw buildRequestTimeoutException(urlConnection, nameValuePairs);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Any other interrupted read returns null from inside the catch. The null-response
            // check after the try is then skipped, so the caller must handle null.
            if (ex instanceof InterruptedIOException) {
                Log.d(TAG, "InterruptedIOException!!!");
                return null;
            }

            // BaseRequestException subclasses thrown inside the try are not IOExceptions, so only
            // I/O failures arrive here. The exception's message is the request URL.
            ServerErrorException serverErrorsException = new ServerErrorException(urlConnection.getURL().toString());
            String errorDescription = context.getString(R.string.server_error_message);

            // For a 503 the body is read from the error stream and checked for a server
            // errorMessage, which is thrown as GeneralErrorException. If that read fails, response
            // keeps its earlier value.
            if (responseCode == HttpErrors.SERVER_UNAVAILABLE) {
                try {
                    response = new StringBuilder(getErrorResponse(urlConnection));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String errorJson = response != null ? response.toString() : "";

                ResultError error = parseErrorResult(errorJson);

                if (error != null && error.errorMessage != null) {
                    throw new GeneralErrorException(getUrl(urlConnection), context
                            .getString(R.string.oops_text), error.errorMessage);
                }
            }
            // When no body was read, the event carries the response_unavailable string in place of
            // the body.
            serverErrorsException.setServerResponse(
                    new NetworkErrorEvent(
                            response == null ?
                                    context.getString(R.string.response_unavailable) :
                                    response.toString(),
                            errorDescription,
                            urlConnection.getURL().toString(),
                            nameValuePairs));

            throw serverErrorsException;

        } finally {
            // Runs on return and on every throw. The connection is disconnected before the reader
            // is closed, and a close failure is only logged.
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A null response gets here only when urlConnection was null, since every other path fills
        // response, returns or throws. The event then has no URL and no parameters.
        if (response == null) {
            ServerErrorException serverErrorsException =
                    new ServerErrorException("Request URL not available");
            serverErrorsException.setServerResponse(
                    new NetworkErrorEvent(
                            "",
                            context.getString(R.string.server_error_message),
                            null, null));
            throw serverErrorsException;
        }

        return response;
    }

    /**
     * Logs and returns null for JSON that Gson cannot parse; callers treat null like a body with
     * no result or errorMessage.
     */
    private static ResultError parseErrorResult(String errorJson) {
        ResultError error = null;
        try {
            error = new Gson().fromJson(errorJson, ResultError.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            Log.d(TAG, "Cannot parse JSON.");
        }

        return error;
    }

    /**
     * Reads the error stream the same way as the main body, dropping line breaks, and logs it.
     * Closing the BufferedReader also closes the wrapped reader and stream.
     */
    private static String getErrorResponse(HttpURLConnection urlConnection) throws IOException {
        InputStream is;
        InputStreamReader isr;
        BufferedReader br;
        String error;

        is = urlConnection.getErrorStream();
        isr = new InputStreamReader(is);
        br = new BufferedReader(isr);
        String inputLine = br.readLine();
        StringBuilder errorResponse = new StringBuilder();
        for (; inputLine != null; ) {
            errorResponse.append(inputLine);
            inputLine = br.readLine();
        }
        error = errorResponse.toString();
        Log.i(TAG, errorResponse.toString());

        br.close();
        return error;
    }

    /**
     * The exception's message is the URL. The event gets the HTTP reason phrase, or the fixed
     * "Response unavailable" text when that read also fails, plus the fixed timeout description
     * and the request parameters.
     */
    private static RequestTimedOutException buildRequestTimeoutException(
            HttpURLConnection connection,
            List<BasicNameValuePair> nameValuePairs) {
        String url = connection.getURL().toString();
        RequestTimedOutException ex = new RequestTimedOutException(url);

        String msg;
        try {
            msg = connection.getResponseMessage();
        } catch (IOException e) {
            e.printStackTrace();
            msg = "Response unavailable";
        }
        ex.setNetworkErrorEvent(new NetworkErrorEvent(msg, "Request timed out", url, nameValuePairs));
        return ex;
    }

    /**
     * Returns an empty string when the connection or its URL is missing, so GeneralErrorException
     * always receives a non-null URL.
     */
    private static String getUrl(HttpURLConnection connection) {
        String url = "";
        if (connection != null && connection.getURL() != null) {
            url = connection.getURL().toString();
        }
        return url;
    }

    /**
     * Status thresholds used by readResponse: BAD_REQUEST is the strict lower bound for failure,
     * and UNPROCESSABLE_ENTITY and SERVER_UNAVAILABLE select their own branches.
     */
    public class HttpErrors {
        public static final int NETWORK_ERROR = 0;
        public static final int TIMEOUT_ERROR = 1;
        public static final int BAD_REQUEST = 400;
        public static final int AUTHORIZATION_ERROR = 401;
        public static final int UNPROCESSABLE_ENTITY = 422;
        public static final int SERVER_UNAVAILABLE = 503;
        public static final int CONNECTION_ERROR = 500;
    }
}

/*
 * Sends GET and form-encoded POST requests through the Apache HTTP client and returns the response
 * body as text. Every method builds a fresh client, sets the user agent from Utils.getUserAgent,
 * may add a Cookie header, executes one request, and then shuts the client's connection manager
 * down in a finally block. Exceptions raised inside each try block are logged through LogManager
 * and not rethrown, so callers get an empty string (or null from postComment) instead. A cookie
 * value of "nothing" is a sentinel meaning no Cookie header. Params holds the form field names
 * shared by the posting methods.
 */
package com.teldavia.android.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.teldavia.android.model.comments.PostCommentResponse;
import com.teldavia.android.utils.LogManager;
import com.teldavia.android.utils.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class HttpHelper {

    private static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * 20 * 1000 = 20000 ms to establish the connection; only doGet and doPost apply it, and the
     * other methods keep the client's default parameters.
     */
    public static final int CONNECTION_TIMEOUT = 20 * 1000;

    /**
     * 2 * 60 * 1000 = 120000 ms socket read timeout, the longest wait for data once connected;
     * like the connect timeout it is applied only by doGet and doPost.
     */
    public static final int WAIT_RESPONSE_TIMEOUT = 2 * 60 * 1000;

    /**
     * Returns the raw GET response body, or "" if anything in the try block throws; the HTTP
     * status code is not inspected, so any body the server returns is passed back as is.
     */
    public static String doGet(String url, String cookie, Context context) {
        String serverResult = "";
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, WAIT_RESPONSE_TIMEOUT);
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpProtocolParams.setUserAgent(client.getParams(), Utils.getUserAgent(context));
        HttpGet httpGet = new HttpGet();
        // Both null and "nothing" mean no Cookie header; any other value is sent verbatim.
        if (cookie != null && !cookie.equals("nothing")) {
            httpGet.setHeader("Cookie", cookie);
        }
        // The two timeout exceptions are IOException subclasses, so their catches must stay before
        // the IOException catch for this to compile; all branches just log.
        try {
            // URI parsing sits inside the try, so a malformed url lands in the generic Exception
            // catch and the method returns "".
            httpGet.setURI(new URI(url));
            HttpResponse response = client.execute(httpGet);
            // EntityUtils.toString uses the charset declared by the response entity and falls back
            // to ISO-8859-1 when none is declared.
            serverResult = EntityUtils.toString(response.getEntity());
        } catch (SocketTimeoutException ex) {
            LogManager.e(TAG, ex.getMessage(), ex);
        } catch (ConnectTimeoutException ex) {
            LogManager.e(TAG, ex.getMessage(), ex);
        } catch (ClientProtocolException ex) {
            LogManager.e(TAG, ex.getMessage(), ex);
        } catch (IOException ex) {
            LogManager.e(TAG, ex.getMessage(), ex);
        } catch (Exception ex) {
            LogManager.e(TAG, ex.getMessage(), ex);
        } finally {
            // Runs on success and failure alike, releasing the connection; the client is never
            // reused after this.
            client.getConnectionManager().shutdown();
        }
        return serverResult;
    }

    /**
     * Sends paramsList as a UTF-8 form body to serviceUrl with the shared timeouts and returns the
     * body text, or "" on any exception.
     */
    public static String doPost(List<BasicNameValuePair> paramsList, String serviceUrl, String cookie,
            Context context) {
        String serverResult = "";
        // Declared before the try and null-checked in finally so an exception thrown before the
        // client exists does not cause a second failure during shutdown.
        HttpClient httpClient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, WAIT_RESPONSE_TIMEOUT);
            httpClient = new DefaultHttpClient(httpParameters);
            HttpProtocolParams.setUserAgent(httpClient.getParams(), Utils.getUserAgent(context));

            HttpPost httpPost = new HttpPost(serviceUrl);
            // UTF-8 is set explicitly so non-ASCII parameter values are percent-encoded as UTF-8
            // bytes.
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(paramsList, "UTF-8");
            httpPost.setEntity(postEntity);
            if (cookie != null && !cookie.equals("nothing")) {
                httpPost.setHeader("Cookie", cookie);
            }
            Log.d(TAG, "Posting " + serviceUrl + " with " + paramsList);
            HttpResponse response = httpClient.execute(httpPost);
            serverResult = EntityUtils.toString(response.getEntity());
        } catch (IOException exception) {
            LogManager.e(TAG, exception.getMessage(), exception);
        } catch (Exception exception) {
            LogManager.e(TAG, exception.getMessage(), exception);
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        return serverResult;
    }

    /**
     * Form field names used by the posting methods; near-duplicates are not interchangeable, for
     * example postData sends "player_id" while postComment sends "playerid".
     */
    public interface Params {
        public static final String PLAYER_IDS = "player_ids";
        public static final String SERVICE = "service";
        public static final String AUTHORIZATION = "authorization";
        public static final String USER = "user";
        public static final String EMAIL = "email";
        public static final String COMMENT = "comment";
        public static final String TOKEN = "token";
        public static final String PLAYER_ID = "player_id";
        public static final String TITLE = "title";
        public static final String IMAGE_TAG = "imgtag";
        public static final String PLAYERID = "playerid";
        public static final String NEWS_ITEM_ID = "newsitem_id";
        public static final String SPORT = "sport";
    }

    /**
     * Posts three UTF-8 form fields (service, authorization, user) to url and returns the body
     * text, or "" on any exception; this client uses default timeouts.
     */
    public static String postFBData(String url, String accesstoken, String userdata,
            String service, String cookie, Context context) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(httpclient.getParams(), Utils.getUserAgent(context));
        final String newUrl = url;
        HttpPost httppost = new HttpPost(newUrl);
        String serverResult = "";
        try {
            // The capacity of 1 is only an initial size; the list grows to hold all three fields.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair(Params.SERVICE, service));
            nameValuePairs.add(new BasicNameValuePair(Params.AUTHORIZATION, accesstoken));
            nameValuePairs.add(new BasicNameValuePair(Params.USER, userdata));
            LogManager.e("service", service);
            LogManager.e("user", userdata);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            if (cookie != null && !cookie.equals("nothing")) {
                httppost.setHeader("Cookie", cookie);
            }

            HttpResponse response = httpclient.execute(httppost);
            serverResult = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException e) {
            LogManager.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return serverResult;
    }

    /**
     * Always sends email and token, then picks the name for id from the url: for example a url
     * containing "/Api/v3/deletefavplayers.xml" adds player_ids=id. For a url matching none of the
     * three paths, id is not sent. The checks are independent, so a url containing several paths
     * would add several fields.
     */
    public static String postData(String email, String token, String id, String url, String cookie,
            Context context) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(httpclient.getParams(), Utils.getUserAgent(context));
        HttpPost httppost = new HttpPost(url);
        String serverResult = "";
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);

            params.add(new BasicNameValuePair(Params.EMAIL, email));
            params.add(new BasicNameValuePair(Params.TOKEN, token));

            if (url.contains("/Api/v3/addfavplayer.xml")) {
                params.add(new BasicNameValuePair(Params.PLAYER_ID, id));
            }
            if (url.contains("/Api/v3/deletefavplayers.xml")) {
                params.add(new BasicNameValuePair(Params.PLAYER_IDS, id));
            }
            if (url.contains("/Api/v3/myfavplayers.xml")) {
                params.add(new BasicNameValuePair(Params.SPORT, id));
            }

            // cookie must be non-null here; pass "nothing" to omit the header, since a null cookie
            // throws inside the try and the method returns "".
            if (!cookie.equals("nothing")) {
                httppost.setHeader("Cookie", cookie);
            }

            // No charset is passed, so UrlEncodedFormEntity encodes with its default, ISO-8859-1
            // in HttpClient 4.x, unlike the UTF-8 used elsewhere in this class.
            httppost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = httpclient.execute(httppost);
            serverResult = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException e) {
            LogManager.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return serverResult;
    }

    /**
     * Posts a comment and parses the JSON reply into a PostCommentResponse; returns null if the
     * request fails, the body is empty, or parsing fails.
     */
    public static PostCommentResponse postComment(String url, String email, String token, String playerid,
            String newid, String comment, String title, String cookie, Context context) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(httpclient.getParams(), Utils.getUserAgent(context));
        HttpPost httppost = new HttpPost(url);
        PostCommentResponse postCommentResponse = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair(Params.EMAIL, email));
            params.add(new BasicNameValuePair(Params.TOKEN, token));
            params.add(new BasicNameValuePair(Params.PLAYERID, playerid));
            // A non-null newid ties the comment to a news item; otherwise imgtag "2" and title are
            // sent instead of newsitem_id.
            if (newid != null) {

                params.add(new BasicNameValuePair(Params.NEWS_ITEM_ID, newid));
            } else {
                params.add(new BasicNameValuePair(Params.IMAGE_TAG, "2"));
                params.add(new BasicNameValuePair(Params.TITLE, title));

            }
            params.add(new BasicNameValuePair(Params.COMMENT, comment));
            // As in postData, cookie must be non-null; "nothing" suppresses the header.
            if (!cookie.equals("nothing")) {
                httppost.setHeader("Cookie", cookie);
            }
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            String data = EntityUtils.toString(response.getEntity());
            // Only a non-empty body is parsed; malformed JSON makes Gson throw, which the generic
            // catch logs, leaving the result null.
            if (data != null) {
                if (!data.equals("")) {
                    Gson gson = new Gson();
                    postCommentResponse = gson.fromJson(data, PostCommentResponse.class);
                }
            }
        } catch (ClientProtocolException e) {
            LogManager.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            LogManager.e(TAG, e.getMessage(), e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return postCommentResponse;
    }
}

/*
 * Exchanges an OAuth authorization code for a token by posting a URL-encoded form to the given
 * endpoint and parsing the reply as JSON. The single method runs the whole request synchronously
 * and blocks its caller until the reply is read or the request fails.
 */
package com.teldavia.android.ui.activity;

import com.teldavia.android.utils.managers.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAccessToken {

    private static final String TAG = GetAccessToken.class.getSimpleName();

    /**
     * Returns the parsed reply, or null if any step fails. Errors are logged by message only and
     * never reach the caller. The arguments are sent as the form fields code, client_id,
     * client_secret, redirect_uri and grant_type.
     */
    public JSONObject getGoogleAccessToken(String accUrl, String oauthCode, String consumerKey,
                                        String consumerSecret,String redirectUri,String granttype){

        JSONObject accessTokenJson = null;
        DefaultHttpClient httpClient = null;
        InputStream inputStream = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(accUrl);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("code", oauthCode));
            pairs.add(new BasicNameValuePair("client_id", consumerKey));
            pairs.add(new BasicNameValuePair("client_secret", consumerSecret));
            pairs.add(new BasicNameValuePair("redirect_uri", redirectUri));
            pairs.add(new BasicNameValuePair("grant_type", granttype));
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(pairs);
            post.setEntity(formEntity);
            HttpResponse response = httpClient.execute(post);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
            // The body is decoded as ISO-8859-1 and its lines are joined with no separator. That
            // is enough for a JSON object, because line breaks between JSON tokens are only
            // whitespace.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,
                            "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();
            String s = sb.toString();
            // A reply that is not a JSON object throws JSONException here, leaving the result
            // null.
            accessTokenJson = new JSONObject(s);
            LogManager.d(TAG, "## Access json received");

        } catch (UnsupportedEncodingException e) {
            LogManager.e(TAG, "## --> " + e.getMessage());
        } catch (ClientProtocolException e) {
            LogManager.e(TAG, "## --> " + e.getMessage());
        } catch (IOException e) {
            LogManager.e(TAG, "## --> " + e.getMessage());
        }catch (JSONException e){
            LogManager.e(TAG, "## --> " + e.getMessage());
        }catch (Exception e) {
            // Any other runtime failure, such as a reply with no entity, also ends with a null
            // result.
            LogManager.e(TAG, "## --> " + e.getMessage());
        } finally {
            // Runs after both success and failure: it closes the stream and shuts down the
            // client's connection manager, so each call releases its own client.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogManager.e(TAG, "## --> " + e.getMessage());
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return accessTokenJson;
    }
}

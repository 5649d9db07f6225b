/*
 * Fetches one page of a player's comments, optionally narrowed to a news item, and hands the
 * parsed page to a listener. onPreExecute must run first because it builds requestUrl.
 * doInBackground then posts to that URL with a user agent and, when one is stored, a session
 * cookie. The raw body is parsed with Gson into PlayerComments, and a network or syntax error
 * leaves the result null. onPostExecute always forwards the result, null included, to the listener
 * on the UI thread.
 */
package com.teldavia.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.teldavia.android.Constants;
import com.teldavia.android.listener.CommentsPageLoadedListener;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class PlayerCommentsTask extends AsyncTask<Void, Void, PlayerComments> {
    private final String TAG = PlayerCommentsTask.class.getSimpleName();

    private Context context;

    private String playerId;
    private String requestUrl;
    private String newsItemId;
    /**
     * The page is kept as a string and inserted into the URL path as given.
     */
    private String currentPage;
    private CommentsPageLoadedListener listener;

    public PlayerCommentsTask(Context content, String playerId, String newsId, String currentPage, CommentsPageLoadedListener listener) {
        super();
        this.context = content;
        this.playerId = playerId;
        this.newsItemId = newsId;
        this.currentPage = currentPage;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With a news id the pattern has three slots, filled in order with player, news item and
        // page; without one it has two, player and page.
        if (newsItemId != null) {
            requestUrl = String.format(Constants.buildApiUrl(context, "/Api/v3/playercomments/%s/%s/%s.json"), playerId, newsItemId, currentPage);
        } else {
            requestUrl = String.format(Constants.buildApiUrl(context, "/Api/v3/playercomments/%s/%s.json"), playerId, currentPage);
        }
        Log.d(TAG, "request: " + requestUrl);
    }

    @Override
    protected PlayerComments doInBackground(Void... arg0) {
        PlayerComments playerNews = null;
        String responseAsString = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(httpclient.getParams(), Utils.getUserAgent(context));
        HttpPost httppost = new HttpPost(requestUrl);
        String sessionId = SharedPreference.getData(context, SharedPreference.SESSION_ID);
        // The stored value "nothing" is treated as no session, so no Cookie header is sent.
        if (!sessionId.equals("nothing")) {
            httppost.setHeader("Cookie", sessionId);
        }
        try {
            HttpResponse response = httpclient.execute(httppost);
            // A response with no entity becomes "{}", which Gson parses into an object with no
            // fields set rather than into null.
            if (response.getEntity() == null) {
                responseAsString = "{}";
            } else {
                responseAsString = EntityUtils.toString(response.getEntity());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A new client is created on each call, so its connection manager is shut down here
            // whether the request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
        if (responseAsString != null && !responseAsString.equals("")) {
            Gson gson = new Gson();
            try {
                playerNews = gson.fromJson(responseAsString, PlayerComments.class);
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
        }
        return playerNews;
    }

    @Override
    protected void onPostExecute(PlayerComments result) {
        super.onPostExecute(result);
        listener.onCommentsPageLoaded(result);
    }

}

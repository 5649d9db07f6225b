/*
 * Runs one request to a sports news API on a background thread and hands the parsed result to an
 * IPlayerLineView through UpdateArray(payload, hasMore, errorType, message). The constructor
 * records the view, a Context and the requested action. run() then builds the URL and form body
 * for that action, posts it with Apache HttpClient and stores any returned session cookie. It
 * routes the response either to JSON parsing or to an XML pull parser whose row helpers fill the
 * shared FeedItems list. A static flag claimed in tryStartRunning lets only one such thread fetch
 * at a time across the process, and player lists are cached per sport in the app cache directory.
 */
package com.teldavia.android.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavia.android.Constants;
import com.teldavia.android.activity.IPlayerLineView;
import com.teldavia.android.bo.FeedItem;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.bo.PlayerCommentItem;
import com.teldavia.android.bo.PlayerItem;
import com.teldavia.android.bo.PlayerProfileItem;
import com.teldavia.android.model.ExpertsData;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.user.UserProfile;
import com.teldavia.android.utils.LogManager;
import com.teldavia.android.utils.NetworkErrorTypes;
import com.teldavia.android.utils.NetworkStateChecker;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Create one instance per request and call start(); FeedItems, type and mErrorType belong to the
 * instance, while allreadyRunning and isError are shared by every instance.
 */
public class PlayerLineInfoThread extends Thread {
	public static final String TAG = PlayerLineInfoThread.class.getSimpleName();
		
	/**
	 * Receives every outcome; UpdateArray is invoked from run(), so when the thread is started
	 * with start() the callback runs off the main thread.
	 */
	private IPlayerLineView activity;
	/**
	 * Page number as text; run() copies it from id for GET_NEWS and GET_FAVORITE_NEWS, but
	 * GET_PLAYER_PROFILE_NEWS reads whatever the caller stored here and later parses it as an int.
	 */
	public String pageNo = "";
	Context ct;
	/**
	 * True from a successful tryStartRunning until the finally block at the end of run(), so a
	 * second thread started meanwhile is turned away.
	 */
	public static volatile boolean allreadyRunning = false;
	/**
	 * Reset when a run is accepted and set only when the XML branch fails to parse or read the
	 * response.
	 */
	public static boolean isError = false;
	/**
	 * One of the action codes below; it selects the URL, the form body and whether JSON or XML
	 * parsing is used.
	 */
	private int ListAction;
	private String id;
	/**
	 * Copied into the Type of every item built from the response: 1 favorite news, 3 players, 4
	 * news item, 5 comments, 6 profile, 7 profile news; other actions leave it 0.
	 */
	private int type;
	/**
	 * Filled one row at a time by the parse helpers and delivered whole to UpdateArray at the end
	 * of the XML branch.
	 */
	private List<FeedItem> FeedItems = new ArrayList<FeedItem>();
	SharedPreference sp;
	/**
	 * Starts as NO_ERROR, is set by the constructor when offline, and is overwritten by request or
	 * parse failures; each UpdateArray call passes its current value.
	 */
	private NetworkErrorTypes mErrorType = NetworkErrorTypes.NO_ERROR;
	public static final int GET_NEWS = 0;
	public static final int GET_LINES = 1;
	public static final int GET_PLAYERS = 2;
	public static final int GET_NEWS_ITEM = 3;
	public static final int GET_PLAYER_COMMENTS = 4;
	public static final int GET_PLAYER_PROFILE = 5;
	public static final int GET_PLAYER_PROFILE_NEWS = 6;
	public static final int GET_FAVORITE_NEWS = 7;
	public static final int ADD_FAVORITE_PLAYER = 8;
	public static final int DELETE_FAVORITE_PLAYER = 9;
	public static final int FLAG_COMMENT = 10;
	public static final int UNFLAG_COMMENT = 11;
	public static final int GET_EXPERTS = 12;
	public static final int GET_USER_PROFILE = 13;
	public static final int GET_PLAYER_PROFILE_JSON = 14;
	/**
	 * run() selects the comment URLs on these two codes: 41 needs only the player id, while 42
	 * also fills in the news id stored in preferences.
	 */
	public static final int GET_PLAYER_COMMENTS_FOR_PLAYERVIEW = 41;
	public static final int GET_PLAYER_COMMENTS_FOR_NEWSVIEW = 42;


	//Playerline API
	public static final String playerline_news_feed = "/Api/v3/newslist/%s/%s.json"; //Call for News post
	/**
	 * Each %s is filled by String.format in run() after Constants.buildApiUrl; for lines and
	 * experts the placeholder takes the whole suffix, so "nfl.json?week=3" yields
	 * /Api/v3/lines/nfl.json?week=3.
	 */
	public static final String playerline_lines_feed = "/Api/v3/lines/%s";
	public static final String playerline_players_feed = "/Api/v3/playerlist/%s.xml"; //Call for Player list
	public static final String playerline_experts_feed = "/Api/v3/experts%s";
	public static final String playerline_news_details_feed = "/Api/v3/newsitem/%s.xml"; //Call for News post details
	public static final String playerline_player_comments_feed = "/Api/v3/playercomments/%s/0.xml"; //Call for player comments
	public static final String playerline_player_profile_feed = "/Api/v3/playerprofile/%s.xml"; //Call for Player profile
	public static final String playerline_player_profile_news_feed = "/Api/v3/playerprofilenews/%s/%s.xml"; //Loadmore on player profile
	public static final String PLAYERLINE_PLAYER_PROFILE_JSON = "/Api/v3/playerprofile/%s.json";
	public static final String playerline_player_comments_feed_fornews = "/Api/v3/playercomments/%s/%s/0.xml"; //call for player comments on news post page. The 2nd param is news post id.
	public static final String playerline_player_addfavorite = "/Api/v3/addfavplayer"; //Call for updating player favorite
	public static final String playerline_player_removefavorite = "/Api/v3/deletefavplayers"; //Call for deleting favorite player
	public static final String PLAYERLINE_FLAG_COMMENT = "/Api/v3/flagcomment.json"; //Call to flag a comment
	public static final String PLAYERLINE_UNFLAG_COMMENT = "/Api/v3/unflagcomment"; //Call to unflag a comment
	public static final String playerline_user_profile_feed = "/Api/v3/userprofile/%s.json"; //Call for User profile

	/**
	 * The Context comes from the Activity itself or from the fragment's activity's application
	 * context; the fragment must be attached, or getActivity() yields null. Any other view type
	 * leaves ct null.
	 */
	public PlayerLineInfoThread(IPlayerLineView activity,
			int action, String ID) {
		this.activity = activity;
		
		if ((activity instanceof Activity))
		{
			ct = (Context) activity;
		}
			
		else if (activity instanceof Fragment)
		{
			ct = ((Fragment) activity).getActivity().getApplicationContext();
		}
		
		ListAction = action;
		id = ID;
		// Checking connectivity here means a run refused by tryStartRunning can still report
		// NO_INTERNET_CONNECTION.
		if (!NetworkStateChecker.isNetworkAvailable(ct)) {
			mErrorType = NetworkErrorTypes.NO_INTERNET_CONNECTION;
		}
	}

	@Override
	public void run() {
		// The refused thread reports a null result at once and skips the finally below, so it
		// never clears the flag held by the running thread.
		if (!tryStartRunning()) {
			activity.UpdateArray(null, false, mErrorType, null);
		} else {
			isError = false;
			allreadyRunning = true;
			try {
			// urlStream stays null when the device is offline or the request throws; that null
			// leads to the plain null result near the end of run().
			File cacheFile = null;
			InputStream urlStream = null;
			
			String FeedUrl = "";
			
			// For detail actions id is the player or news id placed into the URL; the sport-based
			// actions replace it with the stored sport.
			String currentItem = id;
			// Compared against "TRUE" later to decide whether actions outside the favorites group
			// send credentials.
			String login = SharedPreference.getData(ct, SharedPreference.ISLOGIN);
			
			if (ListAction == GET_NEWS) {
				pageNo = id;
				
				currentItem = SharedPreference.getData(ct, "SPORT_ITEM");
				// getData is compared against the sentinel "nothing" for a missing key; only this
				// action falls back to NFL, so page "2" gives /Api/v3/newslist/NFL/2.json.
				if(currentItem.equals("nothing"))
					currentItem = "NFL";
				
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_news_feed), currentItem, pageNo);
				
			} else if (ListAction == GET_LINES) {
				Log.d(TAG, "lines current item:" + currentItem);
				
				String liItemVar = "";
				// Lowercased because the lines path expects a lowercase file name; sport "NFL"
				// becomes "nfl".
				currentItem = SharedPreference.getData(ct, "SPORT_ITEM").toLowerCase();
				
				// Week "0" means no week filter: "0" gives nfl.json, while "5" gives
				// nfl.json?week=5.
				if(id.equals("0")){
					liItemVar = currentItem + ".json";
				}else{
					liItemVar = currentItem + ".json?week=" + id;
				}
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_lines_feed), liItemVar);
				
			} else if (ListAction == GET_EXPERTS) {			
				String liItemVar = "";
				
				// With no sport segment, id "0" gives /Api/v3/experts.json and "5" gives
				// /Api/v3/experts.json?week=5.
				if(id.equals("0")){
					liItemVar = ".json";
				}else{
					liItemVar = ".json?week=" + id;
				}
				
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_experts_feed), liItemVar);
				
			} else if (ListAction == GET_USER_PROFILE) {
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_user_profile_feed), id);
				
			} else if (ListAction == GET_PLAYERS) {
				currentItem = SharedPreference.getData(ct, "SPORT_ITEM");
				// The cache file is looked up before the request so a stored list can replace the
				// network call entirely.
				cacheFile = getPlayerListCache(currentItem);
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_players_feed), currentItem);
				type = 3;

			} else if (ListAction == GET_NEWS_ITEM) {
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_news_details_feed), currentItem);
				type = 4;

			} else if (ListAction == GET_PLAYER_COMMENTS_FOR_PLAYERVIEW) {
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_player_comments_feed), currentItem);
				type = 5;
				
			} else if (ListAction == GET_PLAYER_COMMENTS_FOR_NEWSVIEW) {
				
				// The second placeholder is the news id kept in preferences, so the stored value
				// must match the post being shown.
				FeedUrl = String.format(
						Constants.buildApiUrl(ct, playerline_player_comments_feed_fornews), currentItem, SharedPreference.getData(ct, SharedPreference.NEWSID));
				type = 5;
				
			} else if (ListAction == GET_PLAYER_PROFILE) {
	
				FeedUrl = String.format(
						Constants.buildApiUrl(ct, playerline_player_profile_feed), currentItem);
				type = 6;
				
			} else if (ListAction == GET_PLAYER_PROFILE_NEWS) {
			
				// pageNo is not assigned in this branch, so the caller must set it before start().
				FeedUrl = String.format(
						Constants.buildApiUrl(ct, playerline_player_profile_news_feed), currentItem, pageNo);
				type = 7;

			} else if (ListAction == GET_FAVORITE_NEWS) {
				
				pageNo = id;
				sp = new SharedPreference();
				currentItem = SharedPreference.getData(ct, "SPORT_ITEM");

				// Same URL as GET_NEWS, but this action falls in the favorites group below, whose
				// body sends only_favorites=1, and it has no NFL fallback.
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_news_feed),
						currentItem, pageNo);
				type = 1;

			} else if (ListAction == ADD_FAVORITE_PLAYER)
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_player_addfavorite));
			
			
			else if (ListAction == DELETE_FAVORITE_PLAYER)
				FeedUrl = String.format(Constants.buildApiUrl(ct, playerline_player_removefavorite));
			
			else if (ListAction == FLAG_COMMENT)
				FeedUrl = String.format(Constants.buildApiUrl(ct, PLAYERLINE_FLAG_COMMENT));
			
			else if (ListAction == UNFLAG_COMMENT)
				FeedUrl = String.format(Constants.buildApiUrl(ct, PLAYERLINE_UNFLAG_COMMENT));
			
			else if (ListAction == GET_PLAYER_PROFILE_JSON)
				FeedUrl = String.format(Constants.buildApiUrl(ct, PLAYERLINE_PLAYER_PROFILE_JSON), currentItem);

			// The request is always a POST; actions without a body still go out as an empty POST.
			Log.d(TAG, "Feed URL = " + FeedUrl);
			HttpParams httpParameters = new BasicHttpParams();
			// A connection must open within 20 s, and a read may wait up to 120 s for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);

			// A new client is built per request, so nothing such as pooled connections carries
			// over between threads.
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
			HttpProtocolParams.setUserAgent(httpclient.getParams(), Utils.getUserAgent(ct));

			try {				
				HttpPost httppost = new HttpPost(FeedUrl);
				
				String sessionID = SharedPreference.getData(ct, SharedPreference.SESSION_ID);
				
				// The stored cookie is sent back as-is; a first run has no cookie, and one is
				// saved from the response below.
				if(!sessionID.equals("nothing"))
					httppost.setHeader("Cookie", sessionID);
				
				// Favorite and profile actions always send only_favorites=1 with the app token and
				// email; adding passes id as player_id and deleting passes it as player_ids.
				if(ListAction == GET_FAVORITE_NEWS || ListAction == GET_PLAYER_PROFILE || ListAction == ADD_FAVORITE_PLAYER || ListAction == GET_NEWS_ITEM || ListAction == DELETE_FAVORITE_PLAYER){
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
					nameValuePairs.add(new BasicNameValuePair("only_favorites", "1"));
					nameValuePairs.add(new BasicNameValuePair("token", SharedPreference.getData(ct, SharedPreference.APPTOKEN)));
					nameValuePairs.add(new BasicNameValuePair("email", SharedPreference.getData(ct, SharedPreference.EMAIL)));						
					
					if(ListAction == ADD_FAVORITE_PLAYER)
						nameValuePairs.add(new BasicNameValuePair("player_id", id));
					if(ListAction == DELETE_FAVORITE_PLAYER)
						nameValuePairs.add(new BasicNameValuePair("player_ids", id));
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}else{
					// Other actions send only_favorites=0 with credentials only when logged in;
					// otherwise the POST has no body.
					if(login.equals("TRUE")){
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("only_favorites", "0"));
						nameValuePairs.add(new BasicNameValuePair("token", SharedPreference.getData(ct, SharedPreference.APPTOKEN)));
						nameValuePairs.add(new BasicNameValuePair("email", SharedPreference.getData(ct, SharedPreference.EMAIL)));
						
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					}
				}
				boolean useCache = false;
				boolean okResponse = false;
				// Any existing cache file for the sport is used without a network call; the shown
				// code deletes it only when writing it fails.
				if (ListAction == GET_PLAYERS && cacheFile != null && cacheFile.exists()) {
					urlStream = new FileInputStream(cacheFile);
					useCache = true;
				} else if (!NetworkStateChecker.isNetworkAvailable(ct)) {
					Log.d(TAG, "No internet connection!");
					mErrorType = NetworkErrorTypes.NO_INTERNET_CONNECTION;
				} else {	
					HttpResponse responseA = httpclient.execute(httppost);
					// Non-200 bodies are still parsed below; the status only decides whether a
					// player list may be written to the cache.
					okResponse = responseA.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
					urlStream = responseA.getEntity().getContent();	
					
					Header[] setCookie = responseA.getHeaders("Set-Cookie");
					// Each Set-Cookie value overwrites SESSION_ID, so when several arrive the last
					// header wins.
					if (setCookie != null) {
						for (Header header : setCookie) {
							SharedPreference.putData(ct, SharedPreference.SESSION_ID, header.getValue());
						}
					}
				}
				int current = 0;
				// The buffered stream is read only in the two branches below, each of which first
				// checks that urlStream is not null.
				BufferedInputStream bisA = new BufferedInputStream(urlStream);
				// The buffer starts at 20 bytes and grows as bytes are appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				
				
				// The delete response is read fully into memory, and urlStream is swapped for the
				// in-memory copy, so the parser reads that copy.
				if(ListAction == DELETE_FAVORITE_PLAYER && urlStream != null){
					
				    current = bisA.read();
				    while (current != -1) {
				        baf.append((byte) current);
				        current = bisA.read();
				    }
				    urlStream = new ByteArrayInputStream(baf.toByteArray());
				    
				}
				// A successful response is buffered in memory and written to the cache file. It is
				// then re-read from that file, so the parser sees the bytes that were cached.
				if (ListAction == GET_PLAYERS && !useCache && urlStream != null && okResponse) {
					
					    // Reads byte by byte until -1, so the whole body is in memory before the
					    // cache file is opened.
					    current = bisA.read();
					    while (current != -1) {
					        baf.append((byte) current);
					        current = bisA.read();
					    }
				
				FileOutputStream fos = null;
			        try {
					    // Opening with FileOutputStream replaces any earlier file for the sport
					    // rather than appending to it.
					    fos = new FileOutputStream(cacheFile);
				        // Write the byte array to the output file
				        fos.write(baf.toByteArray());
				        fos.flush();
				        // Close streams
				        fos.close();
				        
				        urlStream = new FileInputStream(cacheFile);
				    } catch (IOException ex) {
				    	Log.e(TAG,  ex.getMessage(), ex);
				    	if (fos != null) {
				    		try {
				    			fos.close();
				    		} catch (IOException closeEx) {
				    			Log.e(TAG, closeEx.getMessage(), closeEx);
				    		}
				    	}
				    	// Removing the partial file stops the next run from reading a truncated
				    	// cache; this run carries on from the bytes held in memory.
				    	cacheFile.delete();
				    	urlStream = new ByteArrayInputStream(baf.toByteArray());
				    }
					
				}
				
			} catch (ConnectTimeoutException e) {
				// Both timeout types extend IOException, so they must be caught ahead of the
				// general IOException to map to CONNECTION_TIMEOUT; the rest map to SERVER_ERROR.
				Log.e(TAG, "Timeout Exception: " + e.toString());
				mErrorType = NetworkErrorTypes.CONNECTION_TIMEOUT;
			} catch (SocketTimeoutException e) {
				Log.e(TAG, "Socket Timeout Exception: " + e.toString());
				mErrorType = NetworkErrorTypes.CONNECTION_TIMEOUT;
			} catch (MalformedURLException e) {
				LogManager.e("Playerline", "Error getting Playerline Feed", e);
				mErrorType = NetworkErrorTypes.SERVER_ERROR;
			} catch (IOException e) {
				LogManager.e("Playerline", "Error getting Playerline Feed", e);
				mErrorType = NetworkErrorTypes.SERVER_ERROR;
			}

			// Reached with a stream from the network, the cache or memory; otherwise only the
			// error type is reported.
			if (urlStream != null) {
				int RecordCount = 0;
				// These actions expect JSON; every other action, including the favorite add and
				// delete and unflag, goes through the XML branch.
				if(ListAction == GET_NEWS || ListAction == GET_FAVORITE_NEWS || ListAction == GET_LINES || ListAction == GET_EXPERTS || ListAction == GET_USER_PROFILE || ListAction == GET_PLAYER_PROFILE_JSON || ListAction == FLAG_COMMENT){ //Using JSON
					try {
						String jsonTxt = convertStreamToString(urlStream);

						// An empty body reports a null result with the current error type, which
						// may still be NO_ERROR.
						if (!TextUtils.isEmpty(jsonTxt)) {
							JSONObject jsonObject = new JSONObject(jsonTxt);
							String newResult = jsonObject.optString("result");
							Log.d(TAG, "NEWSresult: " + newResult);
							
							// The body must carry result "success"; any other value, including a
							// missing field (optString gives ""), goes to the error path.
							if(newResult.equals("success")){
								if(ListAction == GET_NEWS || ListAction == GET_FAVORITE_NEWS){ //get news & get favorite news
									
									// Each branch builds a fresh JSONObject from the same text for
									// its model parser.
									ArrayList<NewsItem> newNewsList = NewsItem.getNewsListFromJson(new JSONObject(jsonTxt)); 
									activity.UpdateArray(newNewsList, false, mErrorType, null);
								
								}else if(ListAction == GET_LINES){
									LinesData linesData = LinesData.fromJson(new JSONObject(jsonTxt)); 
									activity.UpdateArray(linesData, false, mErrorType, null);
								}else if(ListAction == GET_EXPERTS){
									ExpertsData expertsData = ExpertsData.fromJson(new JSONObject(jsonTxt)); 
									activity.UpdateArray(expertsData, false, mErrorType, null);
								}else if(ListAction == GET_USER_PROFILE){
									ProfileData profileData = ProfileData.fromJson(new JSONObject(jsonTxt)); 
									activity.UpdateArray(profileData, false, mErrorType, null);
								}else if(ListAction == GET_PLAYER_PROFILE_JSON){
									Log.d(TAG, "playerProfileJSON: " + jsonTxt);
									
								    Gson gson = new GsonBuilder().create();
								    // Gson maps the raw text straight onto UserProfile, and the
								    // log below reads data.playerName, so data must be present in
								    // the response.
								    final UserProfile playerProfileData = gson.fromJson(jsonTxt, UserProfile.class);
									
									Log.d(TAG, "playerProfileItem pname: " + playerProfileData.data.playerName);
									activity.UpdateArray(playerProfileData, false, mErrorType, null);
								}else if(ListAction == FLAG_COMMENT){
									// No rows are parsed for a flag, so the list passed here is
									// empty; success is signalled only by reaching this call.
									activity.UpdateArray(FeedItems, false, mErrorType, null);
								}
							}else{
								String errorMsg = "";
								JSONObject jsonSObject = new JSONObject(jsonTxt);
								
								if(jsonSObject.has("message"))
									errorMsg = jsonSObject.optString("message");
								
								// A server-side failure reports SERVER_ERROR with the server's
								// message, or an empty message when it sends none.
								mErrorType = NetworkErrorTypes.SERVER_ERROR; 
								activity.UpdateArray(null, false, mErrorType, errorMsg);
							}
						}else{
							activity.UpdateArray(null, false, mErrorType, null);
						}
					} catch (Exception e) {
						// Any JSON or mapping exception reports a null result with whatever error
						// type was set, which may still be NO_ERROR.
						Log.e(TAG, "## --> " + e);
						activity.UpdateArray(null, false, mErrorType, null);
					}
		
				}else{
					try {
						// Collects paging values from the feed's top-level tags; it is added to
						// the list only for profile news and only when more items exist.
						NewsItem moreItem = new NewsItem();
						moreItem.Type = type;
						
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		
						factory.setNamespaceAware(false);
		
						XmlPullParser xpp;
		
						xpp = factory.newPullParser();
		
						// A null encoding lets the parser take the encoding from the document
						// itself.
						xpp.setInput(urlStream, null);
		
						int eventType = xpp.getEventType();
		
						// Holds the most recent start tag so text events at the top level can be
						// matched to their element; end tags clear it.
						String CurrName = "", CurrentText;
		
						while (eventType != XmlPullParser.END_DOCUMENT) {
							if (eventType == XmlPullParser.START_TAG) {
		
								CurrName = xpp.getName();
								// Each helper starts at the row start tag, consumes events through
								// the matching row end tag, then returns; the next() below
								// continues after that row.
								if (CurrName.equals("row")) {
									if (ListAction == GET_PLAYERS) {
										parsePlayersFeed(xpp);
									} else if (ListAction == GET_PLAYER_COMMENTS_FOR_NEWSVIEW) { 
										parsePlayerCommentsFeed(xpp);
									} else if (ListAction == GET_PLAYER_COMMENTS_FOR_PLAYERVIEW) { 
										parsePlayerCommentsFeed(xpp);
									} else if (ListAction == GET_PLAYER_PROFILE_NEWS) {
										parseNewsFeed(xpp);
									} 
									
								} 
								// The profile feed has one data element instead of rows, and that
								// element is handed to the profile parser.
								if (ListAction == GET_PLAYER_PROFILE) {
									if (CurrName.equals("data"))
										parsePlayerProfileFeed(xpp);
								}
								RecordCount++;
		
							} else if (eventType == XmlPullParser.TEXT) {
								CurrentText = xpp.getText();
		
								// For total_items the text is ignored and Title is set to an empty
								// string; next_items and next_label keep their text.
								if (CurrName.equals("total_items"))
									moreItem.Title = "";
								else if (CurrName.equals("next_items"))
									moreItem.Position = CurrentText;
								else if (CurrName.equals("next_label"))
									moreItem.Name = CurrentText;
		
							} else if (eventType == XmlPullParser.END_TAG)
								CurrName = "";
		
							// Advances past the end tag the helper stopped on, so the same row is
							// never parsed twice.
							eventType = xpp.next();
						}				
						
						//After the whole feed is parsed, add another item for loading more.
						//This is only done for the player profile news feed.
						if(ListAction == GET_PLAYER_PROFILE_NEWS){
							int intValue = -1;
							// Integer.parseInt throws unless pageNo holds digits, and the XML
							// catches below do not handle that exception.
							moreItem.Id = Integer.parseInt(pageNo);
							moreItem.isMoreItem = true;
							
							try {
								// A missing or literal "null" next_items becomes -1, which means
								// no more pages.
								if(moreItem.Position == null || moreItem.Position.equalsIgnoreCase("null"))
									moreItem.Position = "-1";
								
								intValue = Integer.valueOf(moreItem.Position);
								
							} catch (NumberFormatException nfe) {
								
								LogManager.e(TAG, "##### --> " + nfe);
								
							}
							// next_items "20" gives intValue 20, so the load-more item is added
							// and hasMore is true; "0" or "-1" adds nothing and hasMore stays
							// false.
							if(intValue > 0)
								FeedItems.add(moreItem);
							
							boolean hasMore = false;
							
							if(intValue > 0){
								hasMore = true;
							}else{
								hasMore = false;
							}
													
							activity.UpdateArray(FeedItems, hasMore, mErrorType, null);
							
						}else{
							try {
								// Exceptions thrown by the view's own callback are logged here so
								// they are not reported as parse errors.
								activity.UpdateArray(FeedItems, false, mErrorType, null);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
							}
						}
							
					} catch (XmlPullParserException e) {
						// A malformed document discards any rows already parsed and reports
						// SERVER_ERROR with a null payload.
						Log.e(TAG, e.getMessage(), e);
						isError = true;
						mErrorType = NetworkErrorTypes.SERVER_ERROR; 
						activity.UpdateArray(null, false, mErrorType, null);
					} catch (IOException e) {
						isError = true;
						mErrorType = NetworkErrorTypes.SERVER_ERROR; 
						Log.e(TAG, e.getMessage(), e);
						activity.UpdateArray(null, false, mErrorType, null);
					} finally {
						try {
							// The JSON branch closes its stream inside convertStreamToString; this
							// closes the stream used for XML.
							if (urlStream != null) {
								urlStream.close();
								Log.d(TAG, "Playerline stream closed");
							}
						} catch (IOException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				}
				
			} else {
				
				// Cleared before the callback so a request started from inside UpdateArray is not
				// refused.
				allreadyRunning = false;
				activity.UpdateArray(null, false, mErrorType, null);
			}
			} finally {
			// Runs on every exit from the accepted path, including unchecked exceptions, so later
			// threads can still start.
			allreadyRunning = false;
			}
		}

	}

	/**
	 * Fills one NewsItem from the current row and adds it to FeedItems when the row ends. If both
	 * image_url and player_image_url are present, the later one in the row sets ImageUrl.
	 */
	private void parseNewsFeed(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
		NewsItem NewInfo = new NewsItem();
		NewInfo.Type = type;

		int eventType = xpp.getEventType();

		// Reset to "none" on non-row end tags so whitespace text between elements is not written
		// into the field that just closed.
		String CurrentText, CurrentTag = "";

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG)
				CurrentTag = xpp.getName();
			else if (eventType == XmlPullParser.END_TAG) {
				// Only the row end tag finishes the item; reaching END_DOCUMENT first returns
				// without adding it.
				if (xpp.getName().equals("row")) {
					FeedItems.add(NewInfo);
					return;
				} else
					CurrentTag = "none";
			} else if (eventType == XmlPullParser.TEXT) {

				CurrentText = xpp.getText();
				
				if (CurrentTag.equals("id")){
					try{
						// The numeric Id is set only when the text parses as a long; ID always
						// keeps the raw text.
						NewInfo.Id = Long.valueOf(CurrentText);
					}catch(NumberFormatException nfe){
						Log.e(TAG, nfe.getMessage(), nfe);
					}
					NewInfo.ID = CurrentText;
				}else if (CurrentTag.equals("pid"))
					NewInfo.ItemID = CurrentText;
				else if (CurrentTag.equals("pname"))
					NewInfo.Name = CurrentText;
				else if (CurrentTag.equals("details_url"))
					NewInfo.DetailsUrl = CurrentText;
				else if (CurrentTag.equals("title"))
					NewInfo.Title = CurrentText;
				else if (CurrentTag.equals("time"))
					NewInfo.Time = CurrentText;
				else if (CurrentTag.equals("time_pst"))
					NewInfo.Time_Pst = CurrentText;
				else if (CurrentTag.equals("is_favorite"))
					NewInfo.IsFavorite = Boolean.parseBoolean(CurrentText);
				else if (CurrentTag.equals("position"))
					NewInfo.Position = CurrentText;
				else if (CurrentTag.equals("details"))
					NewInfo.Details = CurrentText;
				else if (CurrentTag.equals("source"))
					NewInfo.Source = CurrentText;
				else if (CurrentTag.equals("image_url"))
					NewInfo.ImageUrl = CurrentText;
				else if (CurrentTag.equals("player_image_url"))
					NewInfo.ImageUrl = CurrentText;
				else if (CurrentTag.equals("sms_text"))
					NewInfo.Sms_text = CurrentText;
				else if (CurrentTag.equals("hash_url"))
					NewInfo.Hash_url = CurrentText;
				
			}

			eventType = xpp.next();
		}

	}

	/**
	 * Fills one PlayerItem with id, name and position from the current row and adds it to
	 * FeedItems at the row end tag.
	 */
	private void parsePlayersFeed(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
		int RecordCount = 0;
		PlayerItem NewInfo = new PlayerItem();
		NewInfo.Type = type;

		int eventType = xpp.getEventType();

		String CurrentText, CurrentTag = "";

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG)
				CurrentTag = xpp.getName();
			else if (eventType == XmlPullParser.END_TAG) {
				if (xpp.getName().equals("row")) {
					FeedItems.add(NewInfo);
					return;
				} else
					CurrentTag = "none";
			} else if (eventType == XmlPullParser.TEXT) {

				CurrentText = xpp.getText();

				if (CurrentTag.equals("pid"))
					NewInfo.ItemID = CurrentText;
				else if (CurrentTag.equals("pname"))
					NewInfo.Name = CurrentText;
				else if (CurrentTag.equals("position"))
					NewInfo.Position = CurrentText;

			}

			// Stop after a fixed number of parser events per row
			RecordCount++;
			// After the 21st event the loop breaks without adding the item, so a row needing more
			// events than that is dropped, and the outer loop resumes inside it.
			if (RecordCount > 20)
				break;

			eventType = xpp.next();
		}

	}

	/**
	 * Builds one PlayerCommentItem per row; both comment actions share it, and only the type set
	 * in run() tells their items apart.
	 */
	@SuppressLint("ParserError")
	private void parsePlayerCommentsFeed(XmlPullParser xpp)
			throws XmlPullParserException, IOException {

		PlayerCommentItem CommentInfo = new PlayerCommentItem();
		CommentInfo.Type = type;

		int eventType = xpp.getEventType();

		String CurrentText, CurrentTag = "";

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG)
				CurrentTag = xpp.getName();
			else if (eventType == XmlPullParser.END_TAG) {
				if (xpp.getName().equals("row")) {
					FeedItems.add(CommentInfo);
					return;
				} else
					CurrentTag = "none";
			} else if (eventType == XmlPullParser.TEXT) {

				CurrentText = xpp.getText();

				// Only the text of the most recent start tag counts; whitespace after an end tag
				// falls on "none" and is ignored.
				if (CurrentTag.equals("cid"))
					CommentInfo.ItemID = CurrentText;
				else if (CurrentTag.equals("imgtag"))
					CommentInfo.ImageTag = CurrentText;
				else if (CurrentTag.equals("user_name"))
					CommentInfo.Name = CurrentText;
				else if (CurrentTag.equals("title"))
					CommentInfo.Title = CurrentText;
				else if (CurrentTag.equals("comment"))
					CommentInfo.Comment = CurrentText;
				else if (CurrentTag.equals("post_dt"))
					CommentInfo.PostDate = CurrentText;

			}

			eventType = xpp.next();
		}

	}

	/**
	 * Reads the single data element into a PlayerProfileItem, adding it to FeedItems at the data
	 * end tag.
	 */
	private void parsePlayerProfileFeed(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		PlayerProfileItem ProfileInfo = new PlayerProfileItem();
		ProfileInfo.Type = type;

		int eventType = xpp.getEventType();

		String CurrentText, CurrentTag = "";

		// True between a vs start tag and its end tag, so a team nested inside vs does not
		// overwrite the player's own team.
		boolean InsideVS = false;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG)
				CurrentTag = xpp.getName();
			else if (eventType == XmlPullParser.END_TAG) {
				// The vs end tag only clears InsideVS and leaves CurrentTag unchanged, while other
				// end tags reset it to "none".
				if (xpp.getName().equals("data")) {

					FeedItems.add(ProfileInfo);
					return;
				} else if (xpp.getName().equals("vs"))
					InsideVS = false;
				else
					CurrentTag = "none";
			} else if (eventType == XmlPullParser.TEXT) {

				CurrentText = xpp.getText();

				if (CurrentTag.equals("birth_date"))
					ProfileInfo.BirthDate = CurrentText;
				else if (CurrentTag.equals("experience"))
					ProfileInfo.Experience = CurrentText;
				else if (CurrentTag.equals("pid"))
					ProfileInfo.ItemID = CurrentText;
				else if (CurrentTag.equals("pname"))
					ProfileInfo.Name = CurrentText;
				else if (CurrentTag.equals("sport"))
					ProfileInfo.Sport = CurrentText;
				else if (CurrentTag.equals("college"))
					ProfileInfo.College = CurrentText;
				else if (CurrentTag.equals("jersey_num"))
					ProfileInfo.JerseyNo = CurrentText;
				else if (CurrentTag.equals("team")) {
					// InsideVS turns on at the first text event after the vs start tag, which is
					// usually the whitespace before its children.
					if (!InsideVS)
						ProfileInfo.Team = CurrentText;
				} else if (CurrentTag.equals("position"))
					ProfileInfo.Position = CurrentText;
				else if (CurrentTag.equals("htwt"))
					ProfileInfo.HeightWeight = CurrentText;
				else if (CurrentTag.equals("news_c"))
					ProfileInfo.NewsCount = CurrentText;
				else if (CurrentTag.equals("comments_c"))
					ProfileInfo.CommentsCount = CurrentText;
				else if (CurrentTag.equals("is_favorite"))
					ProfileInfo.IsFavorite = Boolean.parseBoolean(CurrentText);
				else if (CurrentTag.equals("ytube")) {
					// When the text contains a CDATA wrapper, the whole match, including the
					// markers, replaces it; otherwise the text is kept unchanged.
					Pattern regexpattern = Pattern
							.compile("<!\\[CDATA\\[.*?\\]\\]>");
					Matcher matcher = regexpattern.matcher(CurrentText);
					if (matcher.find()) {
						CurrentText = matcher.group();
					}
					ProfileInfo.YoutubeLink = CurrentText;
				} else if (CurrentTag.equals("gnews")) {
					Pattern regexpattern = Pattern
							.compile("<!\\[CDATA\\[.*?\\]\\]>");
					Matcher matcher = regexpattern.matcher(CurrentText);
					if (matcher.find()) {
						CurrentText = matcher.group();
					}
					ProfileInfo.GoogleLink = CurrentText;
				} else if (CurrentTag.equals("wikibio")) {
					Pattern regexpattern = Pattern
							.compile("<!\\[CDATA\\[.*?\\]\\]>");
					Matcher matcher = regexpattern.matcher(CurrentText);
					if (matcher.find()) {
						CurrentText = matcher.group();
					}
					ProfileInfo.WikipediaLink = CurrentText;
				} else if (CurrentTag.equals("twitter")) {
					Pattern regexpattern = Pattern
							.compile("<!\\[CDATA\\[.*?\\]\\]>");
					Matcher matcher = regexpattern.matcher(CurrentText);
					if (matcher.find()) {
						CurrentText = matcher.group();
					}
					ProfileInfo.TwitterLink = CurrentText;
					
					LogManager.e("twitter", CurrentText);
				} else if (CurrentTag.equals("blog")) {
					Pattern regexpattern = Pattern
							.compile("<!\\[CDATA\\[.*?\\]\\]>");
					Matcher matcher = regexpattern.matcher(CurrentText);
					if (matcher.find()) {
						CurrentText = matcher.group();
					}
					ProfileInfo.BlogLink = CurrentText;
				} else if (CurrentTag.equals("stats"))
					ProfileInfo.StatsLink = CurrentText;
				else if (CurrentTag.equals("image_url"))
					ProfileInfo.ImageUrl = CurrentText;
				else if (CurrentTag.equals("vs"))
					InsideVS = true;

			}

			// The loop ends early only at the data end tag; otherwise it runs to the end of the
			// document.
			eventType = xpp.next();
		}

	}
	
	/**
	 * Decodes the stream as UTF-8 line by line, adding "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n" and an empty stream gives "".
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line + "\n");
	    }
	    // The caller's stream is closed here, so it cannot be reused afterwards.
	    is.close();
	    reader.close();
	    return sb.toString();
	}
	
	/**
	 * Synchronizing on the class makes the check and the set one step, so two threads starting
	 * together cannot both claim the flag.
	 */
	private static synchronized boolean tryStartRunning() {
		if (allreadyRunning)
			return false;
		allreadyRunning = true;
		return true;
	}

    /**
     * One file per sport, lowercased, in the app's cache directory: "NBA" maps to
     * player_list_nba.xml.
     */
    public File getPlayerListCache(String sportType) {
        File cacheDir = ct.getCacheDir();
        return new File(cacheDir, String.format("player_list_%s.xml", sportType.toLowerCase()));
    }
}

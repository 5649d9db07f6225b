/*
 * Wraps the app's server API as one method per endpoint. Each method builds a URL, sends it
 * through the rest client, reads the body with HttpResponseUtils and turns it into a model with
 * Gson, org.json or JsonParseUtils. Logged-in calls POST the stored token and email from
 * getAuthentificationPostData, and guest calls usually fall back to a GET with no parameters. The
 * Context is the only shared state and supplies base URLs, login state and stored credentials.
 * Most parse failures go through handleJsonParseException, which throws a ServerErrorException
 * carrying a NetworkErrorEvent built from the raw body, URL and parameters.
 */
package com.teldavia.android.api;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.teldavia.android.Constants;
import com.teldavia.android.api.rest.PlayerlineRestClient;
import com.teldavia.android.api.rest.exception.BaseRequestException;
import com.teldavia.android.api.rest.exception.ServerErrorException;
import com.teldavia.android.api.rest.exception.TokenNothingException;
import com.teldavia.android.api.utils.HttpResponseUtils;
import com.teldavia.android.api.utils.JsonParseUtils;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.model.BaseResponseItem;
import com.teldavia.android.model.ExpertsData;
import com.teldavia.android.model.FlagUnflagResponse;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.model.NewsFeedData;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.VoteNewsResponse;
import com.teldavia.android.model.comments.Ads;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.model.comments.PostCommentResponse;
import com.teldavia.android.model.followed.AddRemoveFollowPlayerResponse;
import com.teldavia.android.model.followed.MyFollowedPlayers;
import com.teldavia.android.model.newsitem.NewsItemResponse;
import com.teldavia.android.model.notifications.EnableDisableNotificationsResponse;
import com.teldavia.android.model.player.PlayerProfileNewsData;
import com.teldavia.android.model.player.PlayersResponse;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.model.pro.ProModel;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.resources.PlResources;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.model.user.ResetPasswordResponse;
import com.teldavia.android.model.user.UserProfile;
import com.teldavia.android.utils.JsonUtil;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.AdsType;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.managers.PlayersCacheManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents all API methods of Playerline API
 *
 */
public class PlayerlineApiMethods {

    private static final String TAG = PlayerlineApiMethods.class.getSimpleName();

    /**
     * Keys of the form fields and query values sent to the server; as interface members they are
     * implicitly public static final strings. Several look alike but belong to different
     * endpoints: player_id versus playerid, comment_id versus commentid, and news_id, newsitem_id
     * and newsItemId. The string value is what goes on the wire, so each method must keep the
     * exact constant it uses now.
     */
    interface ApiParameters {
        String SELECTED_SPORT = "sport";
        String GAME_RANGE = "game_range";

        // Authorization params
        String TOKEN = "token";
        String EMAIL = "email";
        String LOGIN_TYPE = "service";
        String AUTHORIZATION = "authorization";
        String USER_DATA = "user";
        String RESTORE = "restore";
        String PAYMENT_TOKEN = "payment_token";

        // Reset password
        String RESET_USER = "reset_user";

        // Profile
        String USERNAME = "username";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String CITY = "city";
        String STATE = "state";
        String COUNTRY = "country";
        String AVATAR = "avatar";
        String NEW_EMAIL = "new_email";

        // Registration
        String SCREEN_NAME = "screenname";
        String PASSWORD = "password";

        // GCM
        String DEVICE_ID = "device_id";
        String APP_ID = "app_id";
        String PUSH_TOKEN = "push_token";
        String DEVICE_NAME = "device_name";

        /**
         * Sent with the value "1" by getNewsList and getSubNewsList, and only on the logged-in
         * POST path.
         */
        String ONLY_FAVORITES = "only_favorites";

        // Follow
        String PLAYER_IDS = "player_ids";
        String WEEK = "week";

        // Pro ext
        String EXTEND_BY = "extend_by";

        // Predict
        String PLAYER_ID = "player_id";
        String TYPE = "type";
        String TYPE_ID = "type_id";
        String SPORT_NAME = "sport_name";
        String LINE_VALUE = "line_value";
        String COMMENT = "comment";
        String NEWS_ID = "news_id";
        /**
         * predictLine pairs this key with the fixed value vote.
         */
        String ACTION = "action";

        String PAYMENT_DT = "payment_dt";
        String PAYMENT_TYPE = "payment_type";
        String ORDER_ID = "order_id";

        //Comments
        String NEWS_ITEM_ID = "newsitem_id";
        String PLAYERID = "playerid";

        String COMMENT_ID = "comment_id";
        String RECEIPT = "receipt";

        // Edit comment
        String COMMENT_ID_WITHOUT_UNDERSCORE = "commentid";
        String NEWSITEM_ID = "newsitemId";

        //Voting news
        String VOTE = "vote";
        String TITLE = "title";

    }

    /**
     * The only field. Every URL build, login check, shared-preference read and request in this
     * class goes through it.
     */
    private final Context mContext;

    /**
     * Keeps the given Context as is; no request is made until one of the methods is called.
     */
    public PlayerlineApiMethods(Context context) {
        mContext = context;
    }

    /**
     * Method to get News List
     */
    public NewsFeedData getNewsList(String sport, String pageNumber, boolean onlyFavorites, String excludedNewsSources) throws BaseRequestException {

        // String.format runs after the base URL is built, so buildApiUrl has to keep the %s
        // placeholders intact. Sport and page number fill the two path segments.
        final String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/newslist/%s/%s.json"), sport, pageNumber);

        // Stays null for guests. The null then flows into getConvertedParams for readResponse and
        // into handleJsonParseException, so error reports for guest calls carry no parameters.
        List<Pair<String, String>> params = null;
        HttpURLConnection response;

        // urlToRequest, not url, is used for the request, the log and any error report, so the
        // exclude_sources filter shows up in all three.
        String urlToRequest = url;
        // exclude_sources is joined with '&' or '?' depending on whether the built URL already has
        // a query. For example, ".../newslist/nfl/0.json" becomes
        // ".../0.json?exclude_sources=" followed by the value. A null value adds no filter, and
        // the value is appended as given.
        if(excludedNewsSources != null) {
            urlToRequest += urlToRequest.contains("?") ? "&exclude_sources=" : "?exclude_sources=";
            urlToRequest += excludedNewsSources;
        }
        Log.d(TAG, "news_list url: " + urlToRequest);

        // A logged-in user gets a POST with token and email. getAuthentificationPostData throws
        // TokenNothingException when no token is stored, and then no request is sent at all. A
        // guest gets a plain GET, so onlyFavorites has no effect for guests.
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            if (onlyFavorites) {
                params.add(new Pair<>(ApiParameters.ONLY_FAVORITES, "1"));
            }
            response = PlayerlineRestClient.executePostRequest(mContext, urlToRequest, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, urlToRequest);
        }
        // The body is read once into a builder, and every parser below works on its string form.
        StringBuilder builder = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        NewsFeedData newsFeedData = null;

        try {
            // All parsers read the same body string. parseNewsList gets 0 here, while
            // getSubNewsList passes 15 and loadPlayerNews passes 6; each call keeps its own value.
            ArrayList<NewsListItem> newsListItems = JsonParseUtils.parseNewsList(builder.toString(), 0);
            // Ad slots are found separately per network type. The same call with AdsType.FLURRY
            // and AdsType.MOPUB yields two independent index lists.
            ArrayList<Integer> adsIndexes = JsonParseUtils.getAdIndexes(builder.toString(), AdsType.FLURRY);
            ArrayList<Integer> moPubAdsIndexes = JsonParseUtils.getAdIndexes(builder.toString(), AdsType.MOPUB);
            // The false flag here matches getSubNewsList, while getPlayerComments passes true for
            // its comment ads.
            HashMap<Integer, PLAdsItem> internalAdsItems = JsonParseUtils.getInternalAdsItems(builder.toString(), false);

            int nextItems = JsonParseUtils.getNewsListNextItems(builder.toString());

            // The resulting object holds the items, both ad index lists, the internal ad items
            // keyed by position, and the next-items count, all taken from the one body.
            newsFeedData = new NewsFeedData(newsListItems, adsIndexes, moPubAdsIndexes);
            newsFeedData.setInternalAdsItems(internalAdsItems);
            newsFeedData.setNextItems(nextItems);
        } catch (JSONException e) {
            // handleJsonParseException always throws. On a JSONException the method therefore ends
            // with a ServerErrorException and never reaches the return with a null newsFeedData.
            handleJsonParseException(builder != null ? builder.toString() : "", urlToRequest, params);
        }
        return newsFeedData;
    }

    /**
     * Method to get sub category News List
     *
     * @param sport            - Name of sport
     * @param position
     * @param excludedNewsSources
     * @param pageNumber
     * @param isFavoriteNeeded - Is favorite needed
     * @return NewsFeedData
     */
    public NewsFeedData getSubNewsList(String sport, String position, String excludedNewsSources, String pageNumber, boolean isFavoriteNeeded) throws BaseRequestException {

        // This is the same request pattern as getNewsList, with the position as an extra path
        // segment before the page. excludedNewsSources becomes exclude_sources in the same way.
        final String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/newslist/%s/%s/%s.json"), sport, position, pageNumber);
        // Follows the same flow as getNewsList. The differences are the position segment, the
        // favorites flag taken from isFavoriteNeeded, the value 15 passed to parseNewsList, and no
        // logging of the request URL.
        List<Pair<String, String>> params = null;
        HttpURLConnection response;

        String urlToRequest = url;
        if(excludedNewsSources != null) {
            urlToRequest += urlToRequest.contains("?") ? "&exclude_sources=" : "?exclude_sources=";
            urlToRequest += excludedNewsSources;
        }

        // For a guest, isFavoriteNeeded is ignored because the GET carries no parameters. A
        // logged-in user without a stored token gets TokenNothingException before any request.
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            if (isFavoriteNeeded) {
                params.add(new Pair<>(ApiParameters.ONLY_FAVORITES, "1"));
            }
            response = PlayerlineRestClient.executePostRequest(mContext, urlToRequest, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, urlToRequest);
        }

        StringBuilder builder = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

        NewsFeedData newsFeedData = null;

        try {
            ArrayList<NewsListItem> newsListItems = JsonParseUtils.parseNewsList(builder.toString(), 15);
            ArrayList<Integer> adsIndexes = JsonParseUtils.getAdIndexes(builder.toString(), AdsType.FLURRY);
            ArrayList<Integer> adsMoPubIndexes = JsonParseUtils.getAdIndexes(builder.toString(), AdsType.MOPUB);

            int nextItems = JsonParseUtils.getNewsListNextItems(builder.toString());

            newsFeedData = new NewsFeedData(newsListItems, adsIndexes, adsMoPubIndexes);
            // The internal ads are parsed from the same body and set directly, with the same false
            // flag as the main feed.
            newsFeedData.setInternalAdsItems(JsonParseUtils.getInternalAdsItems(builder.toString(), false));
            newsFeedData.setNextItems(nextItems);
        } catch (JSONException e) {
            handleJsonParseException(builder != null ? builder.toString() : "", urlToRequest, params);
        }

        return newsFeedData;
    }

    /**
     * Method to get Lines of news
     */
    public LinesData getLines(String sport, String gameRange) throws BaseRequestException {
        // There are two URL shapes. With gameRange null, only the sport fills the path, for
        // example .../lines/nfl.json. Otherwise buildUrlWithParams adds game_range first and
        // String.format fills %s afterwards, so that builder has to leave the placeholder in the
        // path.
        String url;

        if (gameRange == null){
            url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/lines/%s.json"), sport);
        } else {
            // This list exists only inside the else block and feeds only the URL. The params
            // declared below is a separate variable that holds the POST body.
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>(ApiParameters.GAME_RANGE, gameRange));
            url = String.format(PlayerlineApiUrl.buildUrlWithParams(mContext, "/Api/v3/lines/%s.json", params, true), sport);
        }

        HttpURLConnection response;
        List<Pair<String, String>> params = null;
        // game_range reaches the server only through the URL built above. The POST body of a
        // logged-in user carries only token and email.
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, url);
        }

        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Log.d(TAG, "Lines response: " + result.toString());

        LinesData linesData = null;
        try {
            // LinesData.fromJson receives an org.json object. A body that is not a JSON object
            // fails in the JSONObject constructor and is reported through
            // handleJsonParseException, which throws, so a null linesData is never returned from
            // that path.
            linesData = LinesData.fromJson(new JSONObject(result.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            handleJsonParseException(result != null ? result.toString() : "", url, params);
        }


        return linesData;
    }

    /**
     * Method to get Experts news list
     */
    public ExpertsData getExperts(String sport, String gameRange) throws BaseRequestException {
        // Mirrors getLines against the experts endpoint. game_range goes only into the URL,
        // logged-in users add token and email in the POST body, and ExpertsData.fromJson parses an
        // org.json object.
        String url;

        if (gameRange == null){
            url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/experts/%s.json"), sport);
        } else {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>(ApiParameters.GAME_RANGE, gameRange));
            url = String.format(PlayerlineApiUrl.buildUrlWithParams(mContext, "/Api/v3/experts/%s.json", params, true), sport);
        }

        HttpURLConnection response;
        List<Pair<String, String>> params = null;
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, url);
        }

        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

        ExpertsData expertsData = null;
        try {
            // A JSONException is printed and then turned into a ServerErrorException carrying the
            // body, URL and any auth parameters.
            expertsData = ExpertsData.fromJson(new JSONObject(result.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            handleJsonParseException(result != null ? result.toString() : "", url, params);
        }


        return expertsData;
    }

    /**
     * Method to get Player profile
     */
    public UserProfile getPlayerProfile(String playerId) throws BaseRequestException {
        // The body is parsed twice. Gson builds the UserProfile, then a second org.json pass reads
        // the ad setting and writes it into playerProfile.data.
        final String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playerprofile/%s.json"), playerId);

        HttpURLConnection response;
        List<Pair<String, String>> params = null;
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, url);
        }

        StringBuilder builder = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

        UserProfile playerProfile = null;

        Gson gson = new GsonBuilder().create();
        try {
            // A JsonSyntaxException goes to handleJsonParseException, which throws. The ad step
            // below therefore runs only when the Gson parse did not throw.
            playerProfile = gson.fromJson(builder.toString(), UserProfile.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            handleJsonParseException(builder.toString(), url, params);
        }

        try {
            JSONObject responseObject = new JSONObject(builder.toString());

            //обрабатываем ads в профиле
            Object needLoadAds = JsonParseUtils.parseAds(responseObject);
            // parseAds yields null, a String naming an ad network, or any other object, which is
            // cast to PLAdsItem. Null changes nothing. Strings are compared after toLowerCase, so
            // "MOPUB" selects AdsType.MOPUB, and any string other than "flurry" or "mopub" leaves
            // the ad type untouched.
            if (needLoadAds != null) {
                if (needLoadAds instanceof String) {
                    if ("flurry".equals(needLoadAds.toString().toLowerCase())) {
                        playerProfile.data.setAdsType(AdsType.FLURRY);
                        Log.d(TAG, "ads_need_load: flurry");
                    } else if ("mopub".equals(needLoadAds.toString().toLowerCase())) {
                        playerProfile.data.setAdsType(AdsType.MOPUB);
                        Log.d(TAG, "ads_need_load: mopub");
                    }
                } else {
                    // A server-provided item is shown as the bottom slot of a new Ads object, and
                    // the ad type is set to INTERNAL.
                    PLAdsItem plAdsItem = (PLAdsItem) needLoadAds;
                    playerProfile.data.setAdsType(AdsType.INTERNAL);
                    Ads ads = new Ads();
                    ads.setItemBottom(plAdsItem);
                    playerProfile.data.setAds(ads);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return playerProfile;
    }

    /**
     * Method to get user profile
     */
    public ProfileData getUserProfile(String userId) throws BaseRequestException {
        // Unlike getPlayerProfile, this method parses with org.json through ProfileData.fromJson
        // and reads no ad data. A body that is not a JSON object raises JSONException and ends in
        // a ServerErrorException.
        final String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/userprofile/%s.json"), userId);

        HttpURLConnection response;
        List<Pair<String, String>> params = null;
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, url);
        }

        StringBuilder builder = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

        ProfileData profileData = null;
        try {
            profileData = ProfileData.fromJson(new JSONObject(builder.toString()));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            handleJsonParseException(builder.toString(), url, params);
        } catch (JSONException e) {
            e.printStackTrace();
            handleJsonParseException(builder != null ? builder.toString() : "", url, params);
        }

        return profileData;
    }

    /**
     * Method to remove user account
     *
     * @return true
     */
    public boolean removeUserAccount() throws BaseRequestException {

        // The endpoint sits under /Api/member rather than /Api/v3. Logged-in users send token and
        // email, while guests reach the same URL with a GET and no credentials.
        HttpURLConnection response;
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/member/account_delete.json");
        List<Pair<String, String>> params = null;

        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, url);
        }

        StringBuilder builder = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        // The body is logged at warn level and not parsed.
        Log.w(TAG, "removeUserAccount: " + builder.toString());

        return true;
    }

    /**
     * Method to update User profile data
     *
     * @param userName
     * @param newEmail
     * @param firstName
     * @param lastName
     * @param city
     * @param state
     * @param country
     * @param profileImg
     * @return ProfileData
     */
    public ProfileData updateUserProfile(String userName, String newEmail, String firstName, String lastName, String city, String state, String country, String profileImg)
            throws BaseRequestException {


        // The body is built in this order: email (only if the stored email passes
        // Utils.isEmailValid), the token read straight from preferences, username, new_email when
        // non-null, first and last name, then city, state and country. The token is read without
        // the isTokenNothing check used by getAuthentificationPostData.
        HttpURLConnection response;
        StringBuilder builder = null;
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/userprofile/update.json");
        List<Pair<String, String>> params = new ArrayList<>();

        if (Utils.isEmailValid(SharedPreference.getData(mContext, SharedPreference.EMAIL))) {
            params.add(new Pair<>(ApiParameters.EMAIL, SharedPreference.getData(mContext, SharedPreference.EMAIL)));
        }

        // The token is added without any check, so no TokenNothingException can come from this
        // method.
        params.add(new Pair<>(ApiParameters.TOKEN, SharedPreference.getData(mContext, SharedPreference.APPTOKEN)));
        params.add(new Pair<>(ApiParameters.USERNAME, userName));
        if (newEmail != null) {
            params.add(new Pair<>(ApiParameters.NEW_EMAIL, newEmail));
        }
        params.add(new Pair<>(ApiParameters.FIRST_NAME, firstName));
        params.add(new Pair<>(ApiParameters.LAST_NAME, lastName));
        // city, state and country must be non-null because isEmpty is called on them. An empty
        // string drops that field from the request, whereas firstName and lastName are always
        // sent.
        if (!city.isEmpty()) {
            params.add(new Pair<>(ApiParameters.CITY, city));
        }
        if (!state.isEmpty()) {
            params.add(new Pair<>(ApiParameters.STATE, state));
        }
        if (!country.isEmpty()) {
            params.add(new Pair<>(ApiParameters.COUNTRY, country));
        }

        // A null profileImg sends a normal form POST and reads it with readResponse. Otherwise
        // executePostWithAttachedFile sends the same fields along with the image and returns the
        // body itself, so that path skips readResponse.
        if (profileImg == null) {
            response = PlayerlineRestClient.executePostRequest(mContext, url, params);
            builder = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        } else {

            builder = PlayerlineRestClient.executePostWithAttachedFile(mContext, url, params, profileImg);

        }

        ProfileData profileData = null;

        try {
            // The reply to an update is read as a full ProfileData, in the same way as
            // getUserProfile.
            profileData = ProfileData.fromJson(new JSONObject(builder.toString()));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            handleJsonParseException(builder.toString(), url, params);
        } catch (JSONException e) {
            e.printStackTrace();
            handleJsonParseException(builder != null ? builder.toString() : "", url, params);
        }

        return profileData;
    }

    /**
     * Method to get player news by player ID and page number
     *
     * @param playerId
     * @param pageNumber
     * @return PlayerProfileNewsData
     */
    public PlayerProfileNewsData loadPlayerNews(String playerId, String pageNumber)
            throws BaseRequestException {
        // Pages through one player's news with the feed parsers: parseNewsList gets 6 here, and
        // the next-items count comes from the same body. No ad indexes are read for this list.
        final String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playerprofilenews/%s/%s.json"), playerId, pageNumber);

        HttpURLConnection response;
        List<Pair<String, String>> params = null;
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, url);
        }
        StringBuilder builder = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        PlayerProfileNewsData data = null;
        try {
            ArrayList<NewsListItem> newsListItems = JsonParseUtils.parseNewsList(builder.toString(), 6);
            int nextItems = JsonParseUtils.getNewsListNextItems(builder.toString());
            data = new PlayerProfileNewsData(newsListItems, nextItems);
        } catch (JSONException e) {
            // A JSONException becomes a ServerErrorException, so a null data object is never
            // returned from the parse failure path.
            handleJsonParseException(builder != null ? builder.toString() : "", url, params);
        }

        return data;
    }

    /**
     * Method to login user manually
     *
     * @param email
     * @param password
     * @return LoginResult
     */
    public LoginResult login(String email, String password) throws BaseRequestException {

        // Sends email and password with no token attached. Nothing is stored here; the LoginResult
        // from Gson is handed back to the caller as is.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/login.json");
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(ApiParameters.EMAIL, email));
        params.add(new Pair<>(ApiParameters.PASSWORD, password));
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        LoginResult loginResult = null;
        try {
            // Gson returns null for an empty body, and that null reaches the caller without an
            // exception. A malformed body throws through handleJsonParseException.
            loginResult = gson.fromJson(result.toString(), LoginResult.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return loginResult;
    }

    /**
     * Method to register user
     *
     * @param username
     * @param email
     * @param password
     * @return LoginResult
     */
    public LoginResult register(String username, String email, String password) throws BaseRequestException {

        // The username travels under the screenname key, not username. Email and password use the
        // same keys as login, and the reply is read as a LoginResult just like a login.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/register.json");
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(ApiParameters.SCREEN_NAME, username));
        params.add(new Pair<>(ApiParameters.EMAIL, email));
        params.add(new Pair<>(ApiParameters.PASSWORD, password));
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder loginResult = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

        LoginResult result = null;
        Gson gson = new GsonBuilder().create();

        try {
            result = gson.fromJson(loginResult.toString(), LoginResult.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(loginResult.toString(), url, params);
        }
        return result;
    }

    /**
     * Method to buy Pro Membership
     */
    public ProModel proExtend(String extendBy, String paymentToken, String payment_dt, String payment_type, String order_id, boolean ignoreError) throws BaseRequestException {
        // getAuthentificationPostData throws when no token is stored, so the purchase fields are
        // only ever added to a list that already holds token and email.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/member/pro/extend.json");
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<>(ApiParameters.EXTEND_BY, extendBy));
            // payment_token is optional. payment_dt, payment_type and order_id are added whatever
            // their values.
            if (paymentToken != null) {
                params.add(new Pair<>(ApiParameters.PAYMENT_TOKEN, paymentToken));
            }
            params.add(new Pair<>(ApiParameters.PAYMENT_DT, payment_dt));
            params.add(new Pair<>(ApiParameters.PAYMENT_TYPE, payment_type));
            params.add(new Pair<>(ApiParameters.ORDER_ID, order_id));

        }
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        ProModel proModel = null;
        Gson gson = new GsonBuilder().create();
        try {
            proModel = gson.fromJson(result.toString(), ProModel.class);
        } catch (JsonSyntaxException e) {
            // With ignoreError true, a malformed body gives null instead of a
            // ServerErrorException. Request and read failures before this point still propagate.
            if (!ignoreError) {
                handleJsonParseException(result.toString(), url, params);
            }
        }
        return proModel;
    }

    /**
     * Method to send Receipt to server
     *
     * @param receipt
     * @param restore
     * @return BaseResponseItem
     */
    public BaseResponseItem proSendReceipt(String receipt, String restore) throws BaseRequestException {
        // Any BaseRequestException from building the parameters, sending or reading is printed and
        // caught below. A body Gson cannot parse is also dropped, so in every such case the caller
        // gets null rather than an exception.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/member/pro/receipt.json");
        BaseResponseItem proModel = null;
        try {
            List<Pair<String, String>> params = getAuthentificationPostData();
            if (params != null) {
                params.add(new Pair<>(ApiParameters.RECEIPT, receipt));
                params.add(new Pair<>(ApiParameters.RESTORE, restore));
            }
            HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
            StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
            Gson gson = new GsonBuilder().create();
            try {
                proModel = gson.fromJson(result.toString(), BaseResponseItem.class);
            } catch (JsonSyntaxException e) {

                // not interested in such results
            }
        } catch (BaseRequestException e) {
            e.printStackTrace();
        }
        return proModel;
    }

    /**
     * Method to cancel Pro membership
     *
     * @return ProModel
     */
    public ProModel proCancelMembership() throws BaseRequestException {
        // Sends only token and email. A body that is not valid JSON for ProModel becomes a
        // ServerErrorException.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/member/pro/cancel.json");
        List<Pair<String, String>> params = getAuthentificationPostData();
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        ProModel proModel = null;
        try {
            proModel = gson.fromJson(result.toString(), ProModel.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return proModel;
    }

    /**
     * Method to end Pro Membership
     *
     * @return ProModel
     */
    public ProModel proExpireMembership() throws BaseRequestException {
        // Works like proCancelMembership but targets the expire endpoint: only token and email are
        // sent, and a malformed body becomes a ServerErrorException.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/member/pro/expire.json");
        List<Pair<String, String>> params = getAuthentificationPostData();
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        ProModel proModel = null;
        try {
            proModel = gson.fromJson(result.toString(), ProModel.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return proModel;
    }

    /**
     * Retrieve application config and save it to file
     *
     * @return true if the config was saved
     */
    public boolean getAppConfigAndSaveToFile() throws BaseRequestException {
        // The config is fetched by POST in every case. A logged-in user sends token and email, and
        // a guest sends a null parameter list.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/config.json");

        List<Pair<String, String>> params = null;
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
        }

        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);

        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

        if (result.toString() == null) {
            return false;
        } else {
            // The raw body goes to ConfigManager without being parsed here. Success is reported as
            // saveToFile returning a non-null value.
            return ConfigManager.getInstance().saveToFile(mContext, result.toString()) != null;
        }
    }

    /**
     * Method to register the device push token on the server
     *
     * @param deviceToken - GCM registration key for the user
     * @return ResponseItem
     */
    public BaseResponseItem sendGcmRegisterId(String deviceToken, boolean silent) throws BaseRequestException {
        // Works for guests too. Without a login the list starts empty and
        // getAuthentificationPostData is not called; with a login it starts with token and email.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/log/push_token.json");
        BaseResponseItem gcmRegisterResponse = null;
        // A parse error is kept here and thrown only after the try block, so the catch for
        // BaseRequestException below cannot absorb it. Request failures inside the try are printed
        // and give a null return.
        ServerErrorException parseError = null;
        try {

            List<Pair<String, String>> params;
            if(!LoginUtils.isLoggedIn(mContext)) {
                params = new ArrayList<>();
            } else {
                params = getAuthentificationPostData();
            }

            // The app id, device id, device name and push token are appended in that order after
            // any auth pair.
            params.add(new Pair<>(ApiParameters.APP_ID, "com.teldavia.android"));
            params.add(new Pair<>(ApiParameters.DEVICE_ID, Utils.getDeviceId(mContext)));
            Log.d(TAG, "device_name: " + Utils.getDeviceName());
            params.add(new Pair<>(ApiParameters.DEVICE_NAME, Utils.getDeviceName()));
            Log.d(TAG, "regId: " + deviceToken);
            params.add(new Pair<>(ApiParameters.PUSH_TOKEN, deviceToken));

            HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
            StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

            Gson gson = new GsonBuilder().create();
            try {
                gcmRegisterResponse = gson.fromJson(result.toString(), BaseResponseItem.class);
            } catch (JsonSyntaxException e) {
                // silent true drops a parse failure and returns null. Otherwise the error event is
                // built from the raw body just as handleJsonParseException would, but the throw is
                // deferred.
                if (!silent) {
                    parseError = new ServerErrorException(url);
                    parseError.setServerResponse(buildServerErrorEvent(result.toString(), url, params));
                }
            }
        } catch (BaseRequestException e) {
            e.printStackTrace();
        }
        if (parseError != null) {
            throw parseError;
        }
        return gcmRegisterResponse;
    }

    /**
     * Returns an empty string without contacting the server.
     */
    public String registerGcm() throws BaseRequestException {
        return "";
    }

    /**
     * Method to enable notifications for player
     *
     * @param playerId - Entered player ID
     * @return EnableDisableNotificationsResponse
     */
    public EnableDisableNotificationsResponse enablePlayerNotifications(String playerId) throws BaseRequestException {
        // The player id goes into both the URL path and the player_id field.
        final String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/notifications/enable/%s.json"), playerId);
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<>(ApiParameters.PLAYER_ID, playerId));
        }
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();

        EnableDisableNotificationsResponse enableNotificationsResponse = null;
        try {
            enableNotificationsResponse = gson.fromJson(result.toString(), EnableDisableNotificationsResponse.class);
            // Gson returns null for an empty body, so the player id is copied onto the response
            // only when one was built; the response then records which player it answers.
            if (enableNotificationsResponse != null) {
                enableNotificationsResponse.setPlayerId(playerId);
            }
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return enableNotificationsResponse;
    }

    /**
     * Method to disable notifications for player
     *
     * @param playerId - Entered player ID
     * @return EnableDisableNotificationsResponse
     */
    public EnableDisableNotificationsResponse disablePlayerNotifications(String playerId) throws BaseRequestException {
        // Works like enablePlayerNotifications against the disable endpoint, with the id in both
        // the path and the body and copied onto the response.
        final String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/notifications/disable/%s.json"), playerId);

        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<>(ApiParameters.PLAYER_ID, playerId));
        }

        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();

        EnableDisableNotificationsResponse disableNotificationsResponse = null;
        try {
            disableNotificationsResponse = gson.fromJson(result.toString(), EnableDisableNotificationsResponse.class);
            if (disableNotificationsResponse != null) {
                disableNotificationsResponse.setPlayerId(playerId);
            }
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return disableNotificationsResponse;
    }


    /**
     * Method to return followed players
     *
     * @param sport - selected sport, sent only when not empty
     * @return MyFollowedPlayers
     */
    public MyFollowedPlayers getMyFollowedPlayers(String sport) throws BaseRequestException {
        // sport must be non-null because isEmpty is called on it. An empty string means no sport
        // key is sent.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/myfavplayers.json");
        List<Pair<String, String>> params = getAuthentificationPostData();

        if (params != null) {
            if (!sport.isEmpty()) {
                params.add(new Pair<>(ApiParameters.SELECTED_SPORT, sport));
            }
        }
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        MyFollowedPlayers myFollowedPlayers = null;
        try {
            myFollowedPlayers = gson.fromJson(result.toString(), MyFollowedPlayers.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return myFollowedPlayers;
    }

    /**
     * Method to get application resources (tutorial strings, pro-info etc)
     *
     * @param selectedSport - selected sport
     * @return PlResources
     */
    public PlResources getResources(String selectedSport) throws BaseRequestException {
        // Always a GET with no credentials, even for a logged-in user. null is passed as the
        // parameters to readResponse and to the error handler.
        final String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/resources/%s.json"), selectedSport);

        HttpURLConnection response = PlayerlineRestClient.executeGetRequest(mContext, url);

        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, null);

        Gson gson = new GsonBuilder().create();
        PlResources resourcesResponse = null;
        try {
            resourcesResponse = gson.fromJson(result.toString(), PlResources.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            handleJsonParseException(result.toString(), url, null);
        }

        return resourcesResponse;
    }


    /**
     * Method to get Player List
     *
     * @param sport
     * @param reload
     * @return Player List
     */
    public PlayersResponse getPlayers(String sport, boolean reload) throws BaseRequestException {

        // Returns the sport's player list from the local cache when it can, and from the server
        // otherwise. On every path the returned object comes from the final Gson parse of
        // cachedPlayers below. The earlier parse of a fresh server body only decides whether that
        // body is cached.
        final String url = String.format(PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/playerlist/%s.json"), sport);
        Gson gson = new GsonBuilder().create();
        PlayersResponse playerlistResponse = null;
        boolean success = true;

        // A new cache manager is built on each call. With reload true the cache is not read, so
        // cachedPlayers stays empty.
        PlayersCacheManager playersCacheManager = new PlayersCacheManager(mContext);
        String cachedPlayers = "";
        if (playersCacheManager.isPlayersCached(sport) && !reload) {
            Log.d(TAG, "players cached for " + sport);
            cachedPlayers = playersCacheManager.getCachedPlayersInJsonString(playersCacheManager.getCachedPlayers(sport));
        }

        // If Utils.isXml reports the cached content as XML, the cache is discarded and a reload
        // forced. Because the reload parameter itself is reassigned, the logging below reports
        // this as a reload.
        if (Utils.isXml(cachedPlayers)) {
            Log.d(TAG, "players are in XML");
            cachedPlayers = null;
            reload = true;
        } else {
            Log.d(TAG, "players are NOT in XML");
        }

        Log.d(TAG, "cached players from file: " + cachedPlayers);
        // For example, reload false with a JSON cache for the sport skips the network entirely.
        // reload true, no cache, or XML content leads to a GET without credentials.
        if (cachedPlayers == null || cachedPlayers.isEmpty() || reload) {
            if (reload) {
                Log.d(TAG, "reload players cache");
            } else {
                Log.d(TAG, "cached players from file is null or empty");
            }
            HttpURLConnection response = PlayerlineRestClient.executeGetRequest(mContext, url);

            StringBuilder result = HttpResponseUtils.readResponse(response, mContext, null);

            // A null result skips all parsing and caching, and cachedPlayers keeps its empty or
            // null value.
            if (result != null) {
                try {
                    playerlistResponse = gson.fromJson(result.toString(), PlayersResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    handleJsonParseException(result.toString(), url, null);
                }
                // Only a successful response with player data is written to the cache.
                // cachedPlayers is then reread from the cache rather than taken from the body, so
                // the return value matches what the cache holds.
                if (playerlistResponse != null && playerlistResponse.success) {
                    if (playerlistResponse.getPlayersData() != null) {
                        playersCacheManager.cachePlayers(result.toString(), sport);
                        cachedPlayers = playersCacheManager.getCachedPlayersInJsonString(playersCacheManager.getCachedPlayers(sport));
                    } else {
                        success = false;
                        Log.d(TAG, "Players are null");
                    }
                } else {
                    success = false;
                    Log.d(TAG, "Players response is invalid");
                }
                // On failure the raw body feeds the final parse, so a response whose success flag
                // is false is still returned as a PlayersResponse.
                if (!success && result != null) {
                    // fall back to parsing the raw server response
                    cachedPlayers = result.toString();
                }
            }
        } else {
            Log.d(TAG, "cached players from file is OK. No need to make API request!");
        }

        // An empty or null cachedPlayers makes Gson return null, and that null is returned.
        try {
            playerlistResponse = gson.fromJson(cachedPlayers, PlayersResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            handleJsonParseException(cachedPlayers, url, null);
        }

        return playerlistResponse;
    }


    /**
     * Method to add followed player
     *
     * @param playerId - Entered player ID
     * @return AddRemoveFollowPlayerResponse
     */
    public AddRemoveFollowPlayerResponse addFollowedPlayer(String playerId) throws BaseRequestException {
        // Adds one player under player_id. removeFollowedPlayer sends player_ids instead, and both
        // return an AddRemoveFollowPlayerResponse.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/addfavplayer.json");
        List<Pair<String, String>> params = getAuthentificationPostData();

        if (params != null) {
            params.add(new Pair<>(ApiParameters.PLAYER_ID, playerId));
        }
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();

        AddRemoveFollowPlayerResponse addRemoveFollowPlayerResponse = null;
        try {
            addRemoveFollowPlayerResponse = gson.fromJson(result.toString(), AddRemoveFollowPlayerResponse.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return addRemoveFollowPlayerResponse;
    }

    /**
     * Method to remove followed players
     *
     * @param playerIds - Entered player id
     * @return AddRemoveFollowPlayerResponse
     */
    public AddRemoveFollowPlayerResponse removeFollowedPlayer(String playerIds) throws BaseRequestException {
        // playerIds is sent unchanged as a single player_ids value; this method does no splitting
        // or joining.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/deletefavplayers.json");
        List<Pair<String, String>> params = getAuthentificationPostData();

        if (params != null) {
            params.add(new Pair<>(ApiParameters.PLAYER_IDS, playerIds));
        }

        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        AddRemoveFollowPlayerResponse addRemoveFollowPlayerResponse = null;
        try {
            addRemoveFollowPlayerResponse = gson.fromJson(result.toString(), AddRemoveFollowPlayerResponse.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return addRemoveFollowPlayerResponse;
    }

    /**
     * Method to predict line for player
     *
     * @param playerId - Entered player ID
     * @param type
     * @param sport
     * @param typeId
     * @param lineValue
     * @param comment
     * @param newsId
     * @return PredictLineForPlayerResponse
     */
    public PredictLineForPlayerResponse predictLine(String playerId, String type, String sport, String typeId, String lineValue, String comment, String newsId) throws BaseRequestException {

        // Posts a line prediction to the vote endpoint with the fixed action value vote. Every
        // field except comment is added whatever its value; comment is sent only when non-null and
        // non-empty.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/vote.json");

        List<Pair<String, String>> params = getAuthentificationPostData();
        params.add(new Pair<>(ApiParameters.PLAYER_ID, playerId));
        params.add(new Pair<>(ApiParameters.TYPE, type));
        params.add(new Pair<>(ApiParameters.SPORT_NAME, sport));
        params.add(new Pair<>(ApiParameters.TYPE_ID, typeId));
        params.add(new Pair<>(ApiParameters.LINE_VALUE, lineValue));
        if (comment != null && !comment.isEmpty()) {
            params.add(new Pair<>(ApiParameters.COMMENT, comment));
        }
        params.add(new Pair<>(ApiParameters.NEWS_ID, newsId));
        params.add(new Pair<>(ApiParameters.ACTION, "vote"));



        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        PredictLineForPlayerResponse predictLineForPlayerResponse = null;
        try {
            predictLineForPlayerResponse = gson.fromJson(result.toString(), PredictLineForPlayerResponse.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        // The requested type is copied onto the response after parsing, so the response records
        // which prediction it answers. This step is skipped when Gson returned null.
        if (predictLineForPlayerResponse != null) {
            predictLineForPlayerResponse.setPredictionType(type);
        }
        return predictLineForPlayerResponse;

    }


    /**
     * Method to get player comments
     *
     * @param playerid           - entered player ID
     * @param newsItemIdExcluded - ID of news item entered
     * @param page               - requested page
     * @return PlayerComments
     */
    public PlayerComments getPlayerComments(String playerid, String newsItemIdExcluded, String page) throws BaseRequestException {
        // There are two path shapes. With an excluded news item id, the path holds player id, that
        // id and the page; without it, only player id and page. These URLs come from
        // Constants.buildApiUrl, as do the URLs of postComment and getNewsItemWithComments.
        String url;
        if (newsItemIdExcluded != null) {
            url = String.format(Constants.buildApiUrl(mContext, "/Api/v3/playercomments/%s/%s/%s.json"), playerid, newsItemIdExcluded, page);
        } else {
            url = String.format(Constants.buildApiUrl(mContext, "/Api/v3/playercomments/%s/%s.json"), playerid, page);
        }

        List<Pair<String, String>> params;
        HttpURLConnection response;
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, url);
            params = null;
        }
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

        Gson gson = new GsonBuilder().create();
        PlayerComments playerComments = null;
        // A JsonSyntaxException from the Gson parse ends in handleJsonParseException. The ad
        // lookup inside has its own catch, so a JSONException there only leaves the empty defaults
        // in place.
        try {
            playerComments = gson.fromJson(result.toString(), PlayerComments.class);
            ArrayList<Integer> flurryAdsIndexes = new ArrayList<>();
            ArrayList<Integer> moPubAdsIndexes = new ArrayList<>();
            HashMap<Integer, PLAdsItem> internalAds = new HashMap<>();
            try {
                // The ad collections start empty and are replaced only when data.comments_ads is
                // present and not JSON null.
                JSONObject reponseObject = new JSONObject(result == null ? "" : result.toString());
                JSONObject dataObject = reponseObject.optJSONObject("data");
                if (!dataObject.isNull("comments_ads")) {
                    JSONObject commentsAdsResult = dataObject.getJSONObject("comments_ads");
                    flurryAdsIndexes = JsonParseUtils.getAdCommentsIndexes(commentsAdsResult, AdsType.FLURRY);
                    moPubAdsIndexes = JsonParseUtils.getAdCommentsIndexes(commentsAdsResult, AdsType.MOPUB);
                    // true is passed here, while the news feed methods pass false.
                    internalAds = JsonParseUtils.getInternalAdsItems(result.toString(), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Ads and the comment user list are attached only when Gson produced an object.
            // Comment users are derived from the parsed comments by JsonUtil.getCommentUsers.
            if (playerComments != null) {
                playerComments.setAdsIndexes(flurryAdsIndexes);
                playerComments.setMoPubAdIndexes(moPubAdsIndexes);
                playerComments.setInternalAdsItems(internalAds);
                playerComments.playerCommentsData.setCommentUsers(JsonUtil.getCommentUsers(playerComments.playerCommentsData.comments));
            }
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return playerComments;
    }


    /**
     * Sends only reset_user, with no token, to a path under /Api/member rather than /Api/v3. The
     * field carries whatever the caller passed.
     */
    public ResetPasswordResponse resetPassword(String user_field) throws BaseRequestException {
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/member/password-reset.json");
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(ApiParameters.RESET_USER, user_field));
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        ResetPasswordResponse resetPasswordResponse = null;
        try {
            resetPasswordResponse = gson.fromJson(result.toString(), ResetPasswordResponse.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return resetPasswordResponse;
    }

    /**
     * Method to flag/unflag comment
     *
     * @param commentId - Entered comments ID
     * @param isFlagged - true to flag, false to unflag
     * @return FlagUnflagResponse
     */
    public FlagUnflagResponse flagUnflagComment(String commentId, boolean isFlagged) throws BaseRequestException {
        // isFlagged selects the endpoint: true goes to flagcomment, false to unflagcomment. Either
        // way the body is comment_id plus token and email.
        final String url;
        if (isFlagged) {
            url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/flagcomment.json");
        } else {
            url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/unflagcomment.json");
        }
        List<Pair<String, String>> params = getAuthentificationPostData();
        if (params != null) {
            params.add(new Pair<>(ApiParameters.COMMENT_ID, commentId));
        }
        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        FlagUnflagResponse flagUnflagResponse = null;
        try {
            flagUnflagResponse = gson.fromJson(result.toString(), FlagUnflagResponse.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return flagUnflagResponse;
    }

    /**
     * Method to Post Comment
     *
     * @param playerid    - Entered player ID
     * @param newsItemId  - Related news item ID, may be null
     * @param commentText
     * @return PostCommentResponse
     */
    public PostCommentResponse postComment(String playerid, String newsItemId, String commentText) throws BaseRequestException {

        // Uses the key playerid, not player_id, and adds newsitem_id only when newsItemId is
        // non-null. The comment text is sent as given.
        final String url;

        url = Constants.buildApiUrl(mContext, "/Api/v3/postcomment.json");

        List<Pair<String, String>> params = getAuthentificationPostData();
        params.add(new Pair<>(ApiParameters.PLAYERID, playerid));
        if (newsItemId != null) {
            params.add(new Pair<>(ApiParameters.NEWS_ITEM_ID, newsItemId));
        }
        params.add(new Pair<>(ApiParameters.COMMENT, commentText));

        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        PostCommentResponse postCommentResponse = null;
        try {
            postCommentResponse = gson.fromJson(result.toString(), PostCommentResponse.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return postCommentResponse;
    }

    /**
     * Method to login user via social networks
     *
     * @param authorizedResult - result of an authorization from social network
     * @param userResult - user data from social network
     * @param service - code of social network
     * @return LoginResult
     */
    public LoginResult processSocialLogin(String authorizedResult, String userResult, String service) throws BaseRequestException {

        // Uses the same endpoint as login but sends service, authorization, user and app_id
        // instead of email and password. The authorization and user values are the caller's
        // strings, passed unchanged.
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/login.json");
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(ApiParameters.LOGIN_TYPE, service));
        params.add(new Pair<>(ApiParameters.AUTHORIZATION, authorizedResult));
        params.add(new Pair<>(ApiParameters.USER_DATA, userResult));
        params.add(new Pair<>(ApiParameters.APP_ID, "com.teldavia.android"));

        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder socialLoginResult = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        LoginResult result = null;
        Gson gson = new GsonBuilder().create();
        try {
            result = gson.fromJson(socialLoginResult.toString(), LoginResult.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(socialLoginResult.toString(), url, params);
        }

        return result;
    }

    /**
     * Method to get news item by ID
     *
     * @param newsItemId
     * @param includeComment
     * @return NewsItemResponse
     */
    public NewsItemResponse getNewsItemWithComments(String newsItemId, String includeComment) throws BaseRequestException {
        String url = String.format(Constants.buildApiUrl(mContext, "/Api/v3/newsitemc/%s.json"), newsItemId);
        if (includeComment != null) {
            // When includeComment is non-null, it is added as the include_comment query value.
            url = url + "?include_comment=" + includeComment;
        }

        List<Pair<String, String>> params;
        HttpURLConnection response;
        if (LoginUtils.isLoggedIn(mContext)) {
            params = getAuthentificationPostData();
            response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        } else {
            response = PlayerlineRestClient.executeGetRequest(mContext, url);
            params = null;
        }
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

        Gson gson = new GsonBuilder().create();

        NewsItemResponse newsItemResponse = null;

        // Gson builds the response first, and the same body is then read again with org.json to
        // attach the ad settings.
        try {
            newsItemResponse = gson.fromJson(result.toString(), NewsItemResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            handleJsonParseException(result != null ? result.toString() : "", url, params);
        }
        // If the body is not a JSON object, responseObject stays null. The optJSONObject call
        // below then throws a NullPointerException, which the outer handler turns into a null
        // result.
        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject dataObject = responseObject.optJSONObject("data");
            // When comments_ads is present, its FLURRY and MOPUB indexes are set on the news item
            // through JsonParseUtils.
            if (dataObject != null && !dataObject.isNull("comments_ads")) {
                JSONObject commentsAdsResult;
                try {
                    commentsAdsResult = dataObject.getJSONObject("comments_ads");
                    if (commentsAdsResult != null) {
                        JsonParseUtils.setAdIndexesToNewsItem(commentsAdsResult, AdsType.FLURRY, newsItemResponse);
                        JsonParseUtils.setAdIndexesToNewsItem(commentsAdsResult, AdsType.MOPUB, newsItemResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (dataObject != null && !dataObject.isNull("ads")) {
                    JSONObject adsResult = dataObject.getJSONObject("ads");
                    // If item_bottom is a String, needLoadAds is set true. "flurry" or "mopub" in
                    // any letter case also sets the matching flag to show that ad above the
                    // comment field. Any non-String value turns needLoadAds off and uses
                    // server-provided ads parsed from the whole ads object.
                    if (!adsResult.isNull("item_bottom")) {
                        Object item_bottom = adsResult.get("item_bottom");
                        if (item_bottom != null) {
                            if (item_bottom instanceof String) {
                                newsItemResponse.getNewsItemData().setNeedLoadAds(true);
                                if ("flurry".equals(item_bottom.toString().toLowerCase())) {
                                    newsItemResponse.getNewsItemData().setShowAdAboveCommentField(true);
                                    Log.d(TAG, "ads_need_load: flurry");
                                } else if ("mopub".equals(item_bottom.toString().toLowerCase())) {
                                    newsItemResponse.getNewsItemData().setShowMoPubAdAboveCommentField(true);
                                    Log.d(TAG, "ads_need_load: mopub");
                                }
                            } else {
                                newsItemResponse.getNewsItemData().setNeedLoadAds(false);
                                Log.d(TAG, "ads_from_api");
                                newsItemResponse.getNewsItemData().setPlAdsItem(JsonUtil.parsePlAdsItem(adsResult));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Comment users are derived last from the parsed comments of the news item.
            newsItemResponse.getNewsItemData().setCommentUsers(JsonUtil.getCommentUsers(newsItemResponse.getNewsItemData().comments));
        } catch (NullPointerException e) {
            e.printStackTrace();
            // Any NullPointerException in the ad and comment-user steps discards the whole
            // response. This covers an unparsed body, a null newsItemResponse or null item data,
            // and the caller gets null rather than a partly filled item.
            newsItemResponse = null;
        }
        return newsItemResponse;
    }

    /**
     * @param commentId    - ID of comment
     * @param commentTitle - Subject of comment
     * @param editBody     - Body of comment
     * @return BaseResponseItem
     */
    public BaseResponseItem editComment(String commentId, String commentTitle, String editBody) throws BaseRequestException {
        // Uses the key commentid (COMMENT_ID_WITHOUT_UNDERSCORE), unlike flagUnflagComment's
        // comment_id, plus title and comment for the new subject and body. The auth list is built
        // before the URL, so a missing token throws before anything else happens.
        final List<Pair<String, String>> params = getAuthentificationPostData();
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/editcomment.json");

        params.add(new Pair<>(ApiParameters.COMMENT_ID_WITHOUT_UNDERSCORE, commentId));
        params.add(new Pair<>(ApiParameters.TITLE, commentTitle));
        params.add(new Pair<>(ApiParameters.COMMENT, editBody));

        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);
        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));

        Gson gson = new GsonBuilder().create();
        BaseResponseItem editCommentResponse = null;
        try {
            editCommentResponse = gson.fromJson(result.toString(), BaseResponseItem.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }

        return editCommentResponse;
    }

    /**
     * Method to delete comment
     *
     * @param commentId - ID of comment to delete
     * @return BaseResponseItem
     */
    public BaseResponseItem deleteComment(String commentId) throws BaseRequestException {
        // Sends only commentid along with token and email, and reads the reply as a plain
        // BaseResponseItem.
        final List<Pair<String, String>> params = getAuthentificationPostData();
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/deletecomment.json");
        params.add(new Pair<>(ApiParameters.COMMENT_ID_WITHOUT_UNDERSCORE, commentId));

        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);

        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        BaseResponseItem deleteCommentResponse = null;
        try {
            deleteCommentResponse = gson.fromJson(result.toString(), BaseResponseItem.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return deleteCommentResponse;
    }

    /**
     * Votes on a news item under the newsitemId key, with the vote value sent as passed. A
     * malformed reply throws ServerErrorException as elsewhere.
     */
    public VoteNewsResponse voteNews(String newsItemId, String vote) throws BaseRequestException {
        final List<Pair<String, String>> params = getAuthentificationPostData();
        final String url = PlayerlineApiUrl.buildApiUrl(mContext, "/Api/v3/votenews.json");
        params.add(new Pair<>(ApiParameters.NEWSITEM_ID, newsItemId));
        params.add(new Pair<>(ApiParameters.VOTE, vote));

        HttpURLConnection response = PlayerlineRestClient.executePostRequest(mContext, url, params);

        StringBuilder result = HttpResponseUtils.readResponse(response, mContext, Utils.getConvertedParams(params));
        Gson gson = new GsonBuilder().create();
        VoteNewsResponse voteNewsResponse = null;
        try {
            voteNewsResponse = gson.fromJson(result.toString(), VoteNewsResponse.class);
        } catch (JsonSyntaxException e) {
            handleJsonParseException(result.toString(), url, params);
        }
        return voteNewsResponse;
    }

    /**
     * Builds the token and email parameters of the current user
     *
     * @return list of authentication parameters
     * @throws BaseRequestException if there is no token
     */
    private List<Pair<String, String>> getAuthentificationPostData() throws BaseRequestException {
        // Returns a new mutable ArrayList on each call, so callers can append their own fields.
        // When Utils.isTokenNothing reports no token, TokenNothingException is thrown and no list
        // is returned, so every caller that needs auth stops before sending.
        List<Pair<String, String>> params = new ArrayList<>();
        if (Utils.isTokenNothing(mContext)) {
            Log.d(TAG, "Token is nothing");
            throw new TokenNothingException();
        }
        // Token comes first and email second, both read from shared preferences; later fields are
        // appended after them.
        params.add(new Pair<>(ApiParameters.TOKEN, SharedPreference.getData(mContext, SharedPreference.APPTOKEN)));
        params.add(new Pair<>(ApiParameters.EMAIL, SharedPreference.getData(mContext, SharedPreference.EMAIL)));
        return params;
    }

    /**
     * Picks the message for the error event. For example, the body {"message":"Bad token"} gives
     * Bad token, while a JSON body without message gives Server error. A body that is not JSON,
     * such as an HTML page, fails in the constructor and also gives Server error. The raw body,
     * URL and converted parameters are kept on the event either way.
     */
    private NetworkErrorEvent buildServerErrorEvent(String result, String url, List<Pair<String, String>> params) {
        String message = "Server error";
        try {
            JSONObject resultJSon = new JSONObject(result);
            message = resultJSon.has("message") ? new JSONObject(result).optString("message") : "Server error";
        } catch (JSONException e) {
            e.printStackTrace();
            return new NetworkErrorEvent(result, "Server error", url, Utils.getConvertedParams(params));
        }
        return new NetworkErrorEvent(result, message, url, Utils.getConvertedParams(params));
    }

    /**
     * Never returns normally: it always throws a ServerErrorException for the URL, with the event
     * from buildServerErrorEvent attached. Because of this, a method that catches a parse error
     * here returns null only when its parser returned null without throwing.
     */
    private void handleJsonParseException(String result, String url, List<Pair<String, String>> params) throws ServerErrorException {
        ServerErrorException serverErroException = new ServerErrorException(url);
        serverErroException.setServerResponse(buildServerErrorEvent(result, url, params));
        throw serverErroException;
    }
}

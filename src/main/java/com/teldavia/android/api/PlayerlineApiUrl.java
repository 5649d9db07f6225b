/*
 * Builds absolute request URLs for the backend from the path constants below. The base comes from
 * the "PREF_APP_ENDPOINT" preference, and PRODUCTION is used when that value is the string
 * "nothing". buildApiUrl and buildUrlWithParams both resolve that base and add a test_cases=1
 * query parameter when the IS_TEST_CASES_ENABLED preference is set. getQueryPath turns key/value
 * pairs into a query string for buildUrlWithParams and appendParamsToUrl. Paths that contain %s
 * are format templates, and their placeholders must be filled before they are passed in.
 */
package com.teldavia.android.api;

import android.content.Context;
import android.util.Pair;

import com.teldavia.android.utils.SharedPreference;

import java.util.List;

/**
 * Constant storage API params
 */
public class PlayerlineApiUrl {

    /**
     * The constant URI_scheme.
     */
    private static final String URI_SCHEME = "https";

    /**
     * Production environment
     */
    public static final String PRODUCTION = "https://www.teldavia.com";

    /**
     * Stage environment
     */
    public static final String STAGING = "https://www.playerline.org";

    /**
     * Dev environment
     */
    public static final String DEV = "https://www.playerline.dev";

    /**
     * Invalid environment
     */
    public static final String INVALID = "https://www.playerline.net";

    /*****************************************
     * API paths
     * */
    public static final String TEST_CASES_PARAM = "test_cases",
            BASE_URL_PATH = "/Api/v3/",
            FLAG_COMMENT = BASE_URL_PATH + "flagcomment.json",
            UNFLAG_COMMENT = BASE_URL_PATH + "unflagcomment.json",
            REGISTER = BASE_URL_PATH + "register.json",
            UPDATE_USER_PROFILE = BASE_URL_PATH + "userprofile/update.json",
            RESET_PASSWORD = "/Api/member/password-reset.json",
            ACCOUNT_DELETE = "/Api/member/account_delete.json";

    // feeds
    public static final String NEWS_FEED = BASE_URL_PATH + "newslist/%s/%s.json",
            PLAYERS_FEED = BASE_URL_PATH + "playerlist/%s.xml",
            USER_PROFILE_FEED = BASE_URL_PATH + "userprofile/%s.json",
            PLAYER_PROFILE_NEWS_FEED = BASE_URL_PATH + "playerprofilenews/%s/%s.json",
            PLAYER_PROFILE = BASE_URL_PATH + "playerprofile/%s.json",
            NEWS_ITEM_WITH_COMMENTS = "newsitemc/%s.json",
            GET_NEWS_ITEM_WITH_COMMENTS = BASE_URL_PATH + NEWS_ITEM_WITH_COMMENTS,
            GET_PLAYERS = BASE_URL_PATH + "playerlist/%s.json",
            DELETE_COMMENT = BASE_URL_PATH + "deletecomment.json",
            EDIT_COMMENT = BASE_URL_PATH + "editcomment.json",
            LOGIN = BASE_URL_PATH + "login.json";

    public static final String VOTE_NEWS = BASE_URL_PATH + "votenews.json";
    public static final String PREDICT_LINE = BASE_URL_PATH + "vote.json";
    /**
     * Takes one %s segment, e.g. String.format(GET_RESOURCES, "x") gives
     * "/Api/v3/resources/x.json".
     */
    public static final String GET_RESOURCES = BASE_URL_PATH + "resources/%s.json";
    public static final String PUSH_TOKEN = BASE_URL_PATH + "log/push_token.json";
    public static final String APP_CONFIG = BASE_URL_PATH + "config.json";

    public static final String LINES_FEED = BASE_URL_PATH + "lines/%s.json";
    /**
     * Takes three %s segments, one more than NEWS_FEED, though both templates share the
     * "newslist/" prefix.
     */
    public static final String SUBNEWS_FEED = BASE_URL_PATH + "newslist/%s/%s/%s.json";
    public static final String EXPERTS_FEED = BASE_URL_PATH + "experts/%s.json";

    /**
     * These two share their paths with ADD_FAVORITE_PLAYER and DELETE_FAVORITE_PLAYER below but
     * have no ".json" suffix.
     */
    public static final String PLAYER_ADD_FAVORITE = BASE_URL_PATH + "addfavplayer";
    public static final String PLAYER_REMOVE_FAVORITE = BASE_URL_PATH + "deletefavplayers";

    public static final String ADD_FAVORITE_PLAYER = BASE_URL_PATH + "addfavplayer.json";
    public static final String DELETE_FAVORITE_PLAYER = BASE_URL_PATH + "deletefavplayers.json";
    public static final String MY_FAFORITE_PLAYERS = BASE_URL_PATH + "myfavplayers.json";
    /**
     * Each takes one %s segment between the action and ".json"; for example, a value "7" gives
     * "/Api/v3/notifications/disable/7.json".
     */
    public static final String DISABLE_NOTIFICATIONS = BASE_URL_PATH + "notifications/disable/%s.json";
    public static final String ENABLE_NOTIFICATIONS = BASE_URL_PATH + "notifications/enable/%s.json";

    // pro
    public static final String PRO_RECEIPT = BASE_URL_PATH + "member/pro/receipt.json";
    public static final String PRO_EXPIRE = BASE_URL_PATH + "member/pro/expire.json";
    public static final String PRO_CANCEL = BASE_URL_PATH + "member/pro/cancel.json";
    public static final String PRO_EXTEND = BASE_URL_PATH + "member/pro/extend.json";



    /**
     * Build api url string.
     *
     * @param context the context
     * @param path    the path
     * @return the string
     */
    public static String buildApiUrl(Context context, String path) {
        // PRODUCTION has no trailing slash and the path is appended as given, so paths start with
        // "/" and must already have their %s placeholders filled.
        String endpoint = SharedPreference.getData(context, "PREF_APP_ENDPOINT");

        if ("nothing".equals(endpoint)) {
            endpoint = PRODUCTION;
        }

        StringBuilder stringBuilder = new StringBuilder(endpoint);
        stringBuilder.append(path);

        // The flag is added with "?", so this method expects a path with no query string of its
        // own; with the flag on, "/Api/v3/config.json" becomes
        // "<endpoint>/Api/v3/config.json?test_cases=1".
        if (SharedPreference.getBooleanData(context, SharedPreference.IS_TEST_CASES_ENABLED)) {
            stringBuilder.append("?").append(TEST_CASES_PARAM).append("=1");
        }

        return stringBuilder.toString();
    }

    /**
     * Build api url string with params.
     *
     * @param context the context
     * @param path    the path
     * @param params  the params
     * @param useBase should use base url
     * @return the string
     */
    public static String buildUrlWithParams(Context context, String path, List<Pair<String, String>> params, boolean useBase) {
        StringBuilder stringBuilder;
        // When useBase is false, path is the whole URL prefix, so callers pass a URL that already
        // includes scheme and host.
        if (useBase) {
            String endpoint = SharedPreference.getData(context, "PREF_APP_ENDPOINT");

            if ("nothing".equals(endpoint)) {
                endpoint = PRODUCTION;
            }
            stringBuilder  = new StringBuilder(endpoint);
            stringBuilder.append(path);
        } else {
            stringBuilder = new StringBuilder(path);
        }
        // This adds to the caller's list, so the list must be mutable, and passing the same list
        // twice adds test_cases twice.
        if (SharedPreference.getBooleanData(context, SharedPreference.IS_TEST_CASES_ENABLED)) {
            params.add(new Pair<>(TEST_CASES_PARAM, "1"));
        }

        stringBuilder.append(getQueryPath(params, false));
        return stringBuilder.toString();
    }

    /**
     * Adds the params to path and returns full path.
     *
     * @param path   the path
     * @param params the params
     * @return the full path
     */
    public static String appendParamsToUrl(String path, List<Pair<String, String>> params) {
        StringBuilder stringBuilder = new StringBuilder(path);
        // The "&" prefix assumes path already carries a query string, such as a URL returned by
        // buildUrlWithParams.
        stringBuilder.append(getQueryPath(params, true));
        return stringBuilder.toString();
    }

    /**
     * Gets query path.
     *
     * @param params the params
     * @return the query path
     */
    private static String getQueryPath(List<Pair<String, String>> params, boolean isForAppending) {
        // A separator follows every pair and the last character is trimmed at the end; with an
        // empty list only the leading "?" or "&" is built and then trimmed, so the result is "".
        StringBuilder builder = new StringBuilder(isForAppending ? "&" : "?");
        for (Pair<String, String> param : params) {
            // Keys and values are inserted as given, without URL encoding, so callers must encode
            // any reserved characters.
            builder.append(param.first).append("=").append(param.second).append("&");
        }

        // Example: [(a,1),(b,2)] with isForAppending false builds "?a=1&b=2&" and returns
        // "?a=1&b=2".
        return builder.substring(0, builder.length() - 1);
    }
}

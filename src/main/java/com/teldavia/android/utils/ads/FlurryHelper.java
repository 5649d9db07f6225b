/*
 * Defines plain string constants for Flurry analytics and logs an event with optional server API
 * and UI element parameters. Callers pass a constant as the event name and may pass others as
 * parameter values. logFlurryEvent builds a fresh parameter map on each call and hands it to
 * FlurryAgent.logEvent.
 */
package com.teldavia.android.utils.ads;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    //PL AdSpace
	public static final String ABOUT = "About";
    /**
     * Each value is the exact text recorded. Renaming a constant keeps the logged name the same,
     * but editing a value changes what is sent.
     */
    public static final String SELECT_SPORT = "SelectSport";
    public static final String SIDE_MENU = "SideMenu";

    public static final String APP_LAUNCH = "AppLaunch";

    public static final String NEWS_LIST = "NewsList";
    public static final String PLAYER_LIST = "PlayerList";
    public static final String FOLLOWED_PLAYERS = "FollowedPlayers";

    public static final String FOLLOW_PLAYER = "FollowPlayer";
    public static final String POST_COMMENT = "PostComment";
    public static final String PLAYER_PROFILE = "PlayerProfile";
    public static final String NEWS_ITEM = "NewsItem";
    public static final String PLAYER_PROFILE_COMMENTS = "PlayerProfileComments";

    public static final String PLAYER_BIO = "PlayerBio";
    public static final String TWEETS = "Tweets";
    public static final String FOLLOWED_NEWS_LIST = "FollowedNewsList";
    /**
     * Values may contain spaces and parentheses; this class passes them on exactly as written.
     */
    public static final String WEEKLY_STATS_OFFENSE_ONLY = "WeeklyStats (Offense Only)"; //TODO: remove
    public static final String NEWS_ITEM_SWIPE = "NewsItemSwipe";
    public static final String RECENT_ARTICLES = "RecentArticles";
    public static final String WEEKLY_LINES = "Lines";                                   //TODO: remove
    public static final String RATING_POPUP = "RatingPopup";

    public static final String RATING_DELAY = "RatingDelay";
    public static final String RATING_RATE_NOW = "RatingRateNow";
    public static final String RATING_DECLINE = "RatingDecline";
    public static final String LOGIN_OPTIONS = "LoginOptions";

    public static final String EMAIL_LOGIN = "EmailLogin";
    public static final String EMAIL_SIGNUP = "EmailSignup";
    public static final String EMAIL_LOST_PASSWORD = "EmailLostPassword";
    public static final String LOGIN_FACEBOOK = "LoginFacebook";
    public static final String LOGIN_TWITTER = "LoginTwitter";
    public static final String LOGIN_GOOGLE = "LoginGoogle";
    public static final String NEWS_ITEM_TITLE = "NewsItemTitle";

    public static final String FEEDBACK_TYPE_MESSAGE = "FeedbackTypeMessage";
    public static final String FEEDBACK_ENTER_EMAIl = "FeedbackEnterEmail";
    public static final String SHARING = "Sharing";

    public static final String LOGOUT = "Logout";

    public static final String TOS = "TOS";
    public static final String PRIVACY = "Privacy";

    /**
     * The ACTION_ values use lower camel case, while the names above are capitalised.
     */
    public static final String ACTION_PLAYER_COMMENTS = "playerComments";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_FOLLOW_PLAYER = "addFavPlayer";
    public static final String ACTION_UNFOLLOW_PLAYER = "deleteFavPlayers";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_PASSWORD_RESET = "passwordReset";
    public static final String ACTION_APP_LAUNCH = "appLaunchAction";
    public static final String ACTION_NEWS_LIST = "newsList";
    public static final String ACTION_NEWS_ITEM_C = "newsItemC";

    public static final String ACTION_NEWS_ITEM_SWIPE = "newsItemSwipe";

    public static final String ABOUT_WEBPAGE = "AboutWebpage";
	public static final String UNFOLLOW_PLAYER = "UnfollowPlayer";

    public static final String BLOGS = "Blogs";

    public static final String PLAYER_PROFILE_NEWS = "PlayerProfileNews";
    public static final String PLAYER_VIDEOS = "PlayerVideos";
    public static final String NEWS_LIST_QB = "NewsListQB";
    public static final String NEWS_LIST_RB = "NewsListRB";
    public static final String NEWS_LIST_WR = "NewsListWR";
    public static final String NEWS_LIST_TE = "NewsListTE";
    public static final String NEWS_LIST_K = "NewsListK";

    public static final String NEWS_LIST_DEFENSE = "NewsListDefense";
    public static final String NEWS_LIST_OFFENSE = "NewsListOffense";


    //server api / ui element
    public static void logFlurryEvent(String eventName, String serverApi, String UIElement) {
        // A new map is built on each call, and only non-null arguments become parameters, so with
        // both null an empty map is logged.
        Map<String, String> map = new HashMap<>();
        if (serverApi != null) {
            // The keys ServerAPI and UIElement are fixed here, so changing either one changes that
            // parameter's name for every event.
            map.put("ServerAPI", serverApi);
        }
        if (UIElement != null) {
            map.put("UIElement", UIElement);
        }

        // eventName reaches FlurryAgent unchanged; this class does not check it for null.
        FlurryAgent.logEvent(eventName, map);
    }
}

/*
 * Holds the string constants used as analytics event names and parameter values, and sends events
 * to Flurry through one static method. Callers pass an event name plus optional ServerAPI and
 * UIElement values. logFlurryEvent puts only the non-null ones into a parameter map and hands it
 * to FlurryAgent.logEvent. AppRater logs its rating-flow constants this way, as event names with
 * no parameters.
 */
package com.teldavia.android.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static; the class holds no state of its own.
 */
public class FlurryHelper {

    // ServerAPI logging keys and values
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_PASSWORD_RESET = "passwordReset";
    public static final String ACTION_NEWS_LIST = "newsList";
    public static final String ACTION_NEWS_ITEM_C = "newsItemC";
    public static final String ACTION_PLAYER_COMMENTS = "playerComments";
    public static final String ACTION_FOLLOW_PLAYER = "addFavPlayer";
    public static final String ACTION_UNFOLLOW_PLAYER = "deleteFavPlayers";

    // UIElement names and values for Onboarding Events
    public static final String SELECT_SPORT = "SelectSport";
    public static final String LOGIN_OPTIONS = "LoginOptions";
    public static final String LOGIN_FACEBOOK = "LoginFacebook";
    public static final String LOGIN_TWITTER = "LoginTwitter";
    public static final String LOGIN_GOOGLE = "LoginGoogle";
    public static final String EMAIL_LOGIN = "EmailLogin";
    public static final String EMAIL_SIGNUP = "EmailSignup";
    public static final String EMAIL_LOST_PASSWORD = "EmailLostPassword";

    // UIElement names and values for Main App Screens and Events
    public static final String NEWS_LIST = "NewsList";
    public static final String NEWS_LIST_QB = "NewsListQB";
    public static final String NEWS_LIST_RB = "NewsListRB";
    public static final String NEWS_LIST_WR = "NewsListWR";
    public static final String NEWS_LIST_TE = "NewsListTE";
    public static final String NEWS_LIST_K = "NewsListK";
    public static final String NEWS_LIST_OFFENSE = "NewsListOffense";
    public static final String NEWS_LIST_DEFENSE = "NewsListDefense";
    public static final String NEWS_ITEM = "NewsItem";
    public static final String NEWS_ITEM_SWIPE = "NewsItemSwipe";
    public static final String NEWS_ITEM_TITLE = "NewsItemTitle";
    public static final String POST_COMMENT = "PostComment";
    public static final String ABOUT_WEBPAGE = "AboutWebpage";
    public static final String SIDE_MENU = "SideMenu";
    /**
     * The value differs from the constant's name, so events built with it report Lines.
     */
    public static final String WEEKLY_LINES = "Lines";
    /**
     * The value keeps its spaces and parentheses and is sent exactly as written, unlike the
     * single-word values around it.
     */
    public static final String WEEKLY_STATS_OFFENSE_ONLY = "WeeklyStats (Offense Only)";
    public static final String PLAYER_PROFILE_NEWS = "PlayerProfileNews";
    public static final String PLAYER_PROFILE_COMMENTS = "PlayerProfileComments";
    public static final String PLAYER_PROFILE = "PlayerProfile";
    public static final String FEEDBACK_TYPE_MESSAGE = "FeedbackTypeMessage";
    public static final String FEEDBACK_ENTER_EMAIl = "FeedbackEnterEmail";

    public static final String PLAYER_LIST = "PlayerList";
    public static final String RECENT_ARTICLES = "RecentArticles";
    public static final String PLAYER_BIO = "PlayerBio";
    public static final String FOLLOW_PLAYER = "FollowPlayer";
    public static final String UNFOLLOW_PLAYER = "UnfollowPlayer";

    public static final String FOLLOWED_NEWS_LIST = "FollowedNewsList";
    public static final String FOLLOWED_PLAYERS = "FollowedPlayers";

    // UIElement names and values for Side Menu
    public static final String PRIVACY = "Privacy";
    public static final String TOS = "TOS";
    public static final String LOGOUT = "Logout";
    public static final String ABOUT = "About";

    // Sharing
    public static final String SHARING = "Sharing";
    public static final String TWEETS = "Tweets";
    public static final String BLOGS = "Blogs";
    public static final String PLAYER_VIDEOS = "PlayerVideos";

    // Rating flow
    public static final String RATING_POPUP = "RatingPopup";
    public static final String RATING_RATE_NOW = "RatingRateNow";
    public static final String RATING_DELAY = "RatingDelay";
    public static final String RATING_DECLINE = "RatingDecline";

    /**
     * apiAction and uiElement may each be null and are then left out of the parameters. Example:
     * (RATING_POPUP, null, null) sends RatingPopup with an empty map, while a call such as
     * (NEWS_LIST, ACTION_NEWS_LIST, NEWS_LIST_QB) sends two parameters.
     */
    public static void logFlurryEvent(String eventName, String apiAction, String uiElement) {
        // A new map is built on each call, so parameters never carry over from one event to the
        // next.
        Map<String, String> eventMap = new HashMap<String, String>();
        // The keys are fixed strings; only their values change from call to call.
        if (apiAction != null) {
            eventMap.put("ServerAPI", apiAction);
        }
        if (uiElement != null) {
            eventMap.put("UIElement", uiElement);
        }

        // The map is passed even when it is empty.
        FlurryAgent.logEvent(eventName, eventMap);
    }
}

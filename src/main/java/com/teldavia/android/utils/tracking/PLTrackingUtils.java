/*
 * Static analytics helpers that report one user action to Google Analytics and Flurry in a single
 * call. trackEvent passes the category, action, event name and screen to sendAnalyticsEvent, which
 * builds and sends a GA event hit. It then hands the event name and UI element to logFlurryEvent,
 * which logs a Flurry event. The nested interfaces hold the label, category and action strings
 * that callers pick from.
 */
package com.teldavia.android.utils.tracking;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldavia.android.R;

import java.util.HashMap;
import java.util.Map;

public class PLTrackingUtils {
    public interface ScreenNames {
    }


    /**
     * GA labels; trackEvent passes its eventName argument as the label, so these strings also
     * become Flurry event names.
     */
    public interface Labels {
        String SIDE_MENU = "SideMenu";
        String SELECT_SPORT = "SelectSport";
        String APP_LAUNCH = "AppLaunch";
        String PLAYER_PROFILE = "PlayerProfile";

        String LOGIN_OPTIONS = "LoginOptions";
        String LOGIN_GOOGLE = "LoginGoogle";
        String LOGIN_FACEBOOK = "LoginFacebook";
        String LOGIN_TWITTER = "LoginTwitter";
        String EMAIL_SIGNUP = "EmailSignup";
        String EMAIL_LOGIN = "EmailLogin";
        String EMAIL_LOST_PASSWORD = "EmailLostPassword";
        String LOGOUT = "Logout";
        String UNFOLLOW_PLAYER = "UnfollowPlayer";
        String FOLLOWED_PLAYERS = "FollowedPlayers";
        String FOLLOWED_NEWS_LIST = "FollowedNewsList";
        String FOLLOW_PLAYER = "FollowPlayer";
        String ABOUT = "About";
        String ABOUT_WEBPAGE = "AboutWebpage";
        String PRIVACY = "Privacy";
        String TOS = "TOS";
        String FEEDBACK_TYPE_MESSAGE = "FeedbackTypeMessage";
        String FEEDBACK_ENTER_EMAIL = "FeedbackEnterEmail";

        String PLAYER_BIO = "PlayerBio";
        /**
         * The constant name and its string differ: PLAYER_STATS sends WeeklyStatsOffenseOnly.
         */
        String PLAYER_STATS = "WeeklyStatsOffenseOnly";
        String RECENT_ARTICLES = "RecentArticles";
        String BLOGS = "Blogs";
        String TWEETS = "Tweets";
        String PLAYER_VIDEOS = "PlayerVideos";

        String SHARING_ICON_TAPPED = "SharingIconTapped";

        String WEEKLY_LINES = "WeeklyLines";

        String SHARING_MAIL = "SharingMail";
        String SHARING_TWITTER = "SharingTwitter";
        String SHARING_SMS = "SharingSMS";
        String SHARING_FACBOOK = "SharingFacebook";
        String SHARING_GOOGLE_PLUS = "SharingGoogle+";

        String RATING_POPUP = "RatingPopup";
        String RATING_RATE_NOW = "RatingRateNow";
        String RATING_DELAY = "RatingDelay";
        String RATING_DECLINE = "RatingDecline";

        String NEWS_LIST = "NewsList";
        String NEWS_LIST_QB = "NewsListQB";
        String NEWS_LIST_RB = "NewsListRB";
        String NEWS_LIST_WR = "NewsListWR";
        String NEWS_LIST_TE = "NewsListTE";
        String NEWS_LIST_K = "NewsListK";
        String NEWS_LIST_OFFENSE = "NewsListOffense";
        String NEWS_LIST_DEFENSE = "NewsListDefense";
        String NEWS_ITEM_SWIPE = "NewsItemSwipe";
        String NEWS_ITEM = "NewsItem";
        String PLAYER_PROFILE_NEWS = "PlayerProfileNews";
        String PLAYER_LIST = "PlayerList";
    }

    /**
     * GA categories for the category argument of sendAnalyticsEvent and trackEvent.
     */
    public interface Categories {
        String APP_LAUNCH = "AppLaunch";
        String SIDE_MENU = "SideMenu";
        String ABOUT = "About";
        String PRIVACY = "Privacy";
        String FEEDBACK = "Feedback";
        String LOGOUT = "Logout";
        String LOGIN = "Login";
        String SIGNUP = "Sign up";
        String LOST_PASSWORD = "LostPassword";
        String FOLLOWING = "Following";
        String SHARE = "Share";
        String RATING = "Rating";
        String NEWS_ITEM = "NewsItem";
        String NEWS_LIST = "NewsList";
        String LINES = "Lines";
        String PLAYER_LIST = "PlayerList";
        String SPORT_SELECTION = "SportSelection";
        String PLAYER_PROFILE = "Player profile";
    }

    /**
     * GA actions; sendAnalyticsEvent leaves the action unset when given null.
     */
    public interface Actions {
        String APP_LAUNCH = "AppLaunch";
        String NAVIGATION_DRAWER_OPENED = "SideMenuOpened";
        String ABOUT = "About";
        String PRIVACY = "Privacy";
        String FEEDBACK = "Feedback";
        String LOGOUT = "Logout";
        String LOGIN = "Login";
        String SIGNUP = "Signup";
        String RESET_PASSWORD = "ResetPassword";
        String FOLLOWED_PLAYERS = "FollowedPlayers";
        String FOLLOWED_NEWS_LIST = "FollowedNewsList";
        String SHARE_VIA_EMAIL = "ShareViaEmail";
        String SHARE_VIA_TWITTER = "ShareViaTwitter";
        String SHARE_VIA_FACEBOOK = "ShareViaFacebook";
        String SHARE_VIA_GOOGLE_PLUS = "ShareViaGoogle+";
        String SHARE_VIA_SMS = "ShareViaSMS";
        String SHARE = "Share";
        String FLAG_COMMENT = "FlagComment";
        String UNFLAG_COMMENT = "UnflagComment";
        String FOLLOW_PLAYER = "FollowPlayer";
        String UNFOLLOW_PLAYER = "UnfollowPlayer";
        String RATING = "Rating";
        String NEWS_ITEM_SWIPE = "NewsItemSwipe";
        String NEWS_LIST = "NewsList";
        String PLAYER_LIST_LOADED = "PlayerListLoaded";
        String NEWS_LIST_LOAD = "NewsListLoad";
        String NEWS_ITEM_LOAD = "NewsItemLoad";
        String PLAYER_PROFILE_NEWS_LOADED = "PlayerProfileNewsLoaded";
        String ABOUT_SCREEN_OPENED = "AboutScreenOpened";
        String LINES_SCREEN_OPENED = "LinesScreenOpened";
        String PLAYER_PROFILE_LOAD = "PlayerProfileLoad";
        String PLAYER_BTNS_CLICK = "PlayerBtnsClick";
        String SUBMIT_PREDICTION = "SubmitPrediction";
        String SELECT_SPORT = "SelectSport";
    }

    /**
     * A new Tracker is built from the ga_app_tracker config on every call. The screen name and
     * advertising-ID collection are set on it before the event is sent, so the hit carries both.
     * The action is set only when non-null, while the label is always passed to the builder.
     */
    @Deprecated
    public static void sendAnalyticsEvent(Context context, String category, String action, String label, String screen) {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        Tracker appTracker = ga.newTracker(R.xml.ga_app_tracker);

        appTracker.setScreenName(screen);
        appTracker.enableAdvertisingIdCollection(true);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        if (action != null)
            builder.setAction(action);
        builder.setLabel(label);

        appTracker.send(builder.build());
    }

    /**
     * Sends a Flurry event whose parameter map holds one "UIElement" entry, or none when uiElement
     * is null; the map itself is always created.
     */
    @Deprecated
    public static void logFlurryEvent(String eventName, String uiElement) {
        Map<String, String> params = new HashMap<String, String>();
        if (uiElement != null)
            params.put("UIElement", uiElement);

        FlurryAgent.logEvent(eventName, params);
    }

    /**
     * One event reaches both backends. trackEvent(ctx, Categories.SHARE, Actions.SHARE_VIA_SMS,
     * Labels.SHARING_SMS, "NewsItem", "button") sends GA category Share, action ShareViaSMS and
     * label SharingSMS on screen NewsItem, then Flurry event SharingSMS with {UIElement=button}.
     * The eventName serves as both the GA label and the Flurry event name.
     */
    public static void trackEvent(Context context, String category, String action, String eventName, String screen, String uiElement) {
        sendAnalyticsEvent(context, category, action, eventName, screen);
        logContentView(eventName);
        logFlurryEvent(eventName, uiElement);
    }

    @Deprecated
    public static void logContentView(String eventName) {
    }
}

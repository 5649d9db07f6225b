/*
 * Sends app analytics to Google Analytics and Flurry through one object built around a Context.
 * Public calls such as trackContentView, trackEvent, trackSignUp and trackLogin fan out to private
 * per-backend senders, which turn names and parameter maps into a GA hit or a Flurry event. The
 * nested interfaces hold the screen, event, parameter and category strings that callers pass in.
 * The GA senders read mContext and return early when it is null, while the Flurry path uses the
 * static FlurryAgent and needs no context.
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

/**
 * Helper class for tracking system (incapsulates native Tracking libraries)
 */
public class PLTrackingHelper {

    /**
     * Only the GA senders use it, to reach the GoogleAnalytics instance; a null Context silently
     * turns GA tracking off while Flurry keeps logging.
     */
    private Context mContext;

    public PLTrackingHelper(Context c) {
        mContext = c;
    }

    private final String TAG = "PLTrackingHelper";

    /**
     * Each call builds a fresh Tracker from the ga_app_tracker XML config, sets the screen name on
     * it and then sends a screen-view hit, so the hit is reported under that screen.
     */
    private void trackContentViewGA(String screenName) {
        if (mContext == null) return;

        GoogleAnalytics ga = GoogleAnalytics.getInstance(mContext);
        if (ga != null) {
            Tracker appTracker = ga.newTracker(R.xml.ga_app_tracker);
            if (appTracker != null) {
                appTracker.setScreenName(screenName);
                appTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    /**
     * The label is added only when non-null, but the numeric value is always attached, so a caller
     * with no meaningful value still sends whatever it passes, such as 0.
     */
    private void trackEventGA(String category, String action, String label, long value) {
        if (mContext == null) return;

        GoogleAnalytics ga = GoogleAnalytics.getInstance(mContext);

        if (ga != null) {
            Tracker appTracker = ga.newTracker(R.xml.ga_app_tracker);
            if (appTracker != null) {
                HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
                b.setCategory(category);
                b.setAction(action);

                if (label != null) {
                    b.setLabel(label);
                }

                b.setValue(value);

                appTracker.send(b.build());
            }
        }
    }

    /**
     * Same as the four-argument variant, except that the hit carries no value field.
     */
    private void trackEventGA(String category, String action, String label) {
        if (mContext == null) return;

        GoogleAnalytics ga = GoogleAnalytics.getInstance(mContext);

        if (ga != null) {
            Tracker appTracker = ga.newTracker(R.xml.ga_app_tracker);
            if (appTracker != null) {
                HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
                b.setCategory(category);
                b.setAction(action);

                if (label != null) {
                    b.setLabel(label);
                }

                appTracker.send(b.build());
            }
        }
    }

    /**
     * The map is handed to Flurry unchanged, including whatever the public callers passed or
     * built.
     */
    private void trackFlurryEvent(String eventName, Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }

    private void trackContentViewFabric(String screenName, Map<String, String> params) {
    }

    private void trackEventFabric(String eventName, Map<String, String> params) {
    }

    /**
     * One screen name feeds both backends: a GA screen view and a Flurry event of the same name
     * with params as its parameters.
     */
    public void trackContentView(String screenName, Map<String, String> params) {
        trackContentViewGA(screenName);
        trackFlurryEvent(screenName, params);
        trackContentViewFabric(screenName, params);
    }

    /**
     * Writes Name and Category into params before logging to Flurry; a caller's non-null map is
     * changed in place, so reusing it carries these keys into later calls. This overload sends
     * nothing to Google Analytics.
     */
    public void trackEvent(String eventName, String category, String action, long value, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put(Params.NAME, eventName);
        params.put("Category", category);

        trackFlurryEvent(eventName, params);
        trackEventFabric(eventName, params);
    }

    public void trackEvent(String eventName, String category, String action, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put(Params.NAME, eventName);
        params.put("Category", category);

        // GA gets the category, the event name as its action and the action argument as its label:
        // trackEvent("FollowPlayer", "Player", "Click", null) sends Player/FollowPlayer/Click to
        // GA and Flurry event FollowPlayer with {Name=FollowPlayer, Category=Player}.
        trackEventGA(category, eventName, action);
        trackFlurryEvent(eventName, params);
        trackEventFabric(eventName, params);
    }

    /**
     * params must be non-null and hold a decimal string under Params.ID, so "42" becomes GA value
     * 42. A missing or non-numeric id makes Long.valueOf throw NumberFormatException after the
     * Flurry event has already been logged.
     */
    public void trackSignUp(Map<String, String> params) {
        trackFlurryEvent(EventNames.REGISTER, params);
        trackEventGA(Categories.USER, EventNames.REGISTER, null, Long.valueOf(params.get(Params.ID)));
    }

    /**
     * Same contract as trackSignUp, reported as a login event in the User category.
     */
    public void trackLogin(Map<String, String> params) {
        trackFlurryEvent(EventNames.LOGIN, params);
        trackEventGA(Categories.USER, EventNames.LOGIN, null, Long.valueOf(params.get(Params.ID)));
    }

    /**
     * Returns a new mutable map with sport and page keys, ready to pass as params to
     * trackContentView or trackEvent, which may add further keys to it.
     */
    public Map<String, String> buildSelectedSportPageMap(String sport, String page) {
        Map<String, String> params = new HashMap<>();

        params.put(Params.SPORT, sport);
        params.put(Params.PAGE, page);

        return params;
    }

    /**
     * Screen names for the screenName argument of trackContentView; interface fields are
     * implicitly public static final.
     */
    public interface ScreenNames {
        String NEWS_LIST = "NewsList";
        String LINES = "Lines";
        String FOLLOWED_PLAYERS = "FollowedPlayers";
        String FOLLOWED_NEWS_LIST = "FollowedNewsList";

        String PLAYER_LIST = "PlayerList";
        String NEWS_ITEM = "NewsItem";
        String PLAYER_PROFILE_NEWS = "PlayerProfileNews";
        String PLAYER_PROFILE_COMMENTS = "PlayerProfileComments";
        String USER_PROFILE = "UserProfile";

        String EXPERTS = "Experts";
        String ABOUT = "About";
        String ABOUT_LINKS = "AboutLinks";
        String PRIVACY = "Privacy";
        String TOS = "TOS";
        String FEEDBACK_TYPE_MESSAGE = "FeedbackTypeMessage";
        String FEEDBACK_ENTER_EMAIL = "FeedbackEnterEmail";
        String EMAIL_SIGNUP = "EmailSignup";
        String EMAIL_LOGIN = "EmailLogin";
        String RESOURCES = "Resources";
        String RESOURCES_CATEGORY = "ResourcesCategory";
        String RESOURCES_ITEM = "ResourcesItem";
        String RESOURCES_MAIL_TO_ITEM = "ResourcesMailToItem";
        String MY_MEMBERSHIP = "MyMembership";

        String EMAIL_LOST_PASSWORD = "EmailLostPassword";
        String INTERNAL_BROWSER = "InternalBrowser";
        String SELECT_SPORT_NAV = "SelectSportNav";
        String FILTERS = "filters";
        String NOTIFICATIONS = "Notifications";
    }

    /**
     * Event names, used as the Flurry event name and as the GA action in trackEvent; some carry "
     * > " inside the string itself to group related events.
     */
    public interface EventNames {
        String LOGIN = "Login";
        String LOGIN_GOOGLE = "LoginGoogle";
        String LOGIN_FACEBOOK = "LoginFacebook";
        String LOGIN_TWITTER = "LoginTwitter";
        String REGISTER = "Register";

        String APP_ENTERED_FOREGROUND = "AppEnteredForeground";
        String APP_ENTERED_BACKGROUND = "AppEnteredBackground";
        String APP_WILL_TERMINATE = "AppWillTerminate";

        String NAV_COMMENTS_TO_ITEM = "NavCommentsToItem";
        String NAV_COMMENTS_TO_PROFILE = "NavCommentsToProfile";

        String LAUNCH = "Launch";
        String OUTSIDE_REFERRER = "OutsideReferrer";

        String NEWS_ITEM_SWIPE = "NewsItemSwipe";
        String NEWS_ITEM_SOURCE_OPEN = "NewsItemSourceOpen";
        String PLAYER_BIO = "PlayerBio";
        String PLAYER_VIDEOS = "PlayerVideos";
        String PLAYER_WEEKLY_STATS = "PlayerWeeklyStats";
        String PLAYER_RECENT_ARTICLES = "PlayerRecentArticles";
        String PLAYER_BLOGS = "PlayerBlogs";
        String PLAYER_TWEETS = "PlayerTweets";
        String NEWS_ITEM_SHARING_MENU = "NewsItemSharingMenu";
        String SHARING = "Sharing";
        String FILTERS_CHANGED = "FiltersChanged";
        String FOLLOW_PLAYER = "FollowPlayer";
        String UNFOLLOW_PLAYER = "UnfollowPlayer";

        String SELECT_WEEK_HEADER_MENU = "SelectWeekHeaderMenu";
        String SELECT_SPORT_HEADER_MENU = "SelectSportHeaderMenu";
        String SELECT_POSITION_HEADER_MENU = "SelectPositionHeaderMenu";

        String RATE_PANEL_SHOW = "RatePanel > Show";
        String RATE_PANEL_CANCEL = "RatePanel > Cancel";
        String RATE_PANEL_FEEDBACK = "RatePanel > Feedback";
        String RATE_PANEL_RATE = "RatePanel > Rate";

        String ATTEMPT_BECOME_PRO_BY_SUBSCRIPTION = "AttemptToBecomeProBySubscription";

        String INTERNAL_AD_VIEW = "InternalAdView";
        String INTERNAL_AD_CLICK = "InternalAdClick";
        String SHOW_IN_APP_NOTIFICATION = "ShowInAppNotification";
        String OPEN_NEWS_ITEM_WITH_NOTIFICATION_APP_WAS_INACTIVE = "OpenNewsItemWithNotification > appWasInactive";
        String OPEN_NEWS_ITEM_WITH_NOTIFICATION_IN_APP = "OpenNewsItemWithNotification > inAppNotification";
        String OPEN_NEWS_ITEM_WITH_NOTIFICATION_APP_LAUNCH = "OpenNewsItemWithNotification > appLaunch";

        String SIDE_MENU_SHOW = "SideMenuShown";

        String BECOME_PRO_POPUP_LOAD = "Become a Pro Popup Load";
        String BECOME_PRO_POPUP_CLICK = "Become a Pro Popup Click";
        String SPORT_CHANGE = "SportChange";

        String LOGIN_PROMPT = "LoginPrompt";
        String RATING_POPUP_LOADED = "RatingPopupLoaded";
        String RATING_RATE_NOW = "RatingRateNow";
        String RATING_DELAY = "RatingDelay";
        String RATING_DECLINE = "RatingDecline";
    }

    /**
     * Keys for the parameter maps. NAME and CATEGORY match the keys trackEvent writes itself, so
     * values a caller sets under them are overwritten. OUTSIDE_REFERRER_TYPE and SUBSCRIPTION_TYPE
     * share the key "type", so both cannot sit in one map.
     */
    public interface Params {
        String EMAIL = "email";
        String NAME = "Name";
        String ID = "id";
        String TITLE = "title";
        String SUCCESS = "success";
        String CATEGORY = "Category";
        String LABEL = "label";
        String PLAYER_NAME = "playerName";
        String PLAYER_ID = "playerID";
        String PLAYER_POSITIONS = "playerPosition";
        String POSITION = "position";
        String USERNAME = "username";
        String URL = "url";
        String SOURCE_NAME = "sourceName";
        String METHOD = "method";
        String FAILED = "failed";
        String SPORT = "sport";
        String FOLLOWED_PLAYERS = "Followed Players";
        String REFERER = "referer";
        String GAME_RANGE = "game_range";
        String OUTSIDE_REFERRER_TYPE = "type";
        String OUTSIDE_REFERRER_AGENT = "agent";

        String DESELCTED_SOURCES = "deselectedSources";

        String FOLLOWING = "following";
        String PAGE = "page";
        String CLICK = "Click";
        String SOURCE_ID = "sourceID";
        String SOURCE_TITLE = "sourceTitle";
        String NEWS_ITEM = "News Item";
        String COMPLETE = "\u0441omplete";
        String COMPLETE_IN_BACKGROUND = "completeInBackground";
        String IN_APP_NOTIFICATION = "inAppNotification";
        String APP_LAUNCH = "appLaunch";
        String APP_WAS_INACTIVE = "appWasInactive";
        String SUBSCRIPTION_TYPE = "type";
        String POPUP = "Popup";
        String WATCHING_SWITCH = "Watching Switch";
        String PLAYER_PROFILE = "Player Profile";
    }

    /**
     * GA event categories; trackSignUp and trackLogin both use USER.
     */
    public interface Categories {
        String PLAYER = "Player";
        String USER = "User";
        String NOTIFICATIONS = "Notifications";
        String ADS = "Ads";
        String PRO = "Pro";
        String APP_STATES = "App States";
        String NAVIGATION = "Navigation";
        String APP_RATING = "App Rating";
        String SHARE = "Share";
    }
}

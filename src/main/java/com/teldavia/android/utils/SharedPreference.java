/*
 * Wraps one private preferences file with static getters and putters for each value type; each
 * call opens the file by name and writes through apply. The news filter is kept under three
 * private keys that are saved, read and cleared together as a unit.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference store. Each key constant holds its own name, so callers that pass the
 * literal ("APPTOKEN", "SPORT_ITEM", "PREF_APP_ENDPOINT") reach the same entry. A missing string
 * reads as "nothing"; missing numbers read as 0 and booleans as false.
 */
public class SharedPreference {

    /**
     * Every method reads and writes this one file, so renaming it would leave the values already
     * stored behind in the old file.
     */
    private static final String PREFS_NAME = "playerline_prefs";
    /**
     * A stored string equal to this word cannot be told apart from a missing key.
     */
    private static final String NOTHING = "nothing";

    public static final String ACCOUNT = "ACCOUNT";
    public static final String APPTOKEN = "APPTOKEN";
    public static final String DEEP_LINKING_NEWS_ITEM_ID = "DEEP_LINKING_NEWS_ITEM_ID";
    public static final String EMAIL = "EMAIL";
    public static final String ENABLED_VERSION_BAR_OVERLAY = "ENABLED_VERSION_BAR_OVERLAY";
    public static final String ISLOGIN = "ISLOGIN";
    public static final String IS_LOGGED_IN_TWITTER_ACCOUNT = "IS_LOGGED_IN_TWITTER_ACCOUNT";
    public static final String IS_PRO_VISIBLE = "IS_PRO_VISIBLE";
    public static final String IS_RATE_PANEL_IN_PREVIEW_MODE = "IS_RATE_PANEL_IN_PREVIEW_MODE";
    public static final String IS_SIDEMENU_DRAFTS_VISIBLE = "IS_SIDEMENU_DRAFTS_VISIBLE";
    public static final String IS_SIDEMENU_PLAYER_NEWS_VISIBLE = "IS_SIDEMENU_PLAYER_NEWS_VISIBLE";
    public static final String IS_SIDEMENU_PRO_VISIBLE = "IS_SIDEMENU_PRO_VISIBLE";
    public static final String IS_TEST_CASES_ENABLED = "IS_TEST_CASES_ENABLED";
    public static final String LOGGED_USER_AVATAR = "LOGGED_USER_AVATAR";
    public static final String MEMBERSHIP_DAYS_AFTER_LAST_PROMPT_SHOWN = "MEMBERSHIP_DAYS_AFTER_LAST_PROMPT_SHOWN";
    public static final String MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE = "MEMBERSHIP_EXPIRED_DIALOG_DISMISS_DATE";
    public static final String MEMBERSHIP_EXPIRED_DIALOG_DISMISS_USER_ID = "MEMBERSHIP_EXPIRED_DIALOG_DISMISS_USER_ID";
    public static final String NEWSID = "NEWSID";
    public static final String PREF_APP_USES_COUNT_OVERALL = "PREF_APP_USES_COUNT_OVERALL";
    public static final String PREF_APP_USES_COUNT_TODAY = "PREF_APP_USES_COUNT_TODAY";
    public static final String PREF_CONTACT_EMAIL = "PREF_CONTACT_EMAIL";
    public static final String PREF_CRASH_HAPPENED_IN_THIS_VERSION = "PREF_CRASH_HAPPENED_IN_THIS_VERSION";
    public static final String PREF_DATE_OF_LATEST_CRASH = "PREF_DATE_OF_LATEST_CRASH";
    public static final String PREF_FOLLOW_INVALIDATE = "PREF_FOLLOW_INVALIDATE";
    public static final String PREF_LAST_APP_LAUNCHED_DATE_IN_MILLIS = "PREF_LAST_APP_LAUNCHED_DATE_IN_MILLIS";
    public static final String PREF_NAVIGATE = "PREF_NAVIGATE";
    public static final String PREF_REFRESH_FEED = "PREF_REFRESH_FEED";
    public static final String PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE = "PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE";
    public static final String RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS = "RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS";
    public static final String SESSION_ID = "SESSION_ID";
    public static final String SHOW_ADS_ERRORS = "SHOW_ADS_ERRORS";
    public static final String SHOW_LOGS = "SHOW_LOGS";
    public static final String SHOW_SERVER_RESPONSE = "SHOW_SERVER_RESPONSE";
    public static final String SHOW_TEST_ADS = "SHOW_TEST_ADS";
    public static final String USERNAME = "USERNAME";
    public static final String USER_ID = "USER_ID";

    // News filter
    private static final String NEWS_FILTER_ONLY_FOLLOWED = "NEWS_FILTER_ONLY_FOLLOWED";
    /**
     * These keys are private, so only the three news filter methods touch them.
     */
    private static final String NEWS_FILTER_POSITION = "NEWS_FILTER_POSITION";
    private static final String NEWS_FILTER_EXCLUDED_SOURCES = "NEWS_FILTER_EXCLUDED_SOURCES";

    /**
     * The file is looked up by name on every call; Android keeps one instance per name, so all
     * calls share the same in-memory values.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The getter must match the putter that wrote the key: getString on a key written by
     * putIntData throws ClassCastException.
     */
    public static String getData(Context context, String key) {
        return getPrefs(context).getString(key, NOTHING);
    }

    /**
     * A null value removes the key, so it reads back as "nothing".
     */
    public static void putData(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getData right afterwards already sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getIntData(Context context, String key) {
        // A stored 0 reads the same as a key that was never set.
        return getPrefs(context).getInt(key, 0);
    }

    public static void putIntData(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongData(Context context, String key) {
        // The same default rule holds here: a stored 0L and a missing key both read as 0.
        return getPrefs(context).getLong(key, 0L);
    }

    public static void putLongData(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBooleanData(Context context, String key) {
        // A missing key and a stored false both read as false.
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putBooleanData(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Excluded sources are kept in FilterData's comma-separated form; a null position is stored
     * as "", which the filter screen reads as all positions.
     */
    public static void saveNewsFilterData(Context context, FilterData filterData) {
        // The null check stops the position key from being removed, so it reads back as "" either
        // way.
        String position = filterData.getSelectedPlayerPosition();
        // All three keys go into one edit, so they are applied together. If the excluded-sources
        // string is null, that key is removed instead and reads back as "".
        getPrefs(context).edit()
                .putBoolean(NEWS_FILTER_ONLY_FOLLOWED, filterData.isOnlyFollowPlayers())
                .putString(NEWS_FILTER_POSITION, position != null ? position : "")
                .putString(NEWS_FILTER_EXCLUDED_SOURCES, filterData.getCommaSeparatedExcludedSources())
                .apply();
    }

    /**
     * Never null: with nothing saved it gives all news, all positions ("") and no exclusions.
     */
    public static FilterData getNewsFilterData(Context context) {
        // The preferences are fetched once for all three reads; each default matches what
        // saveNewsFilterData writes for an empty filter.
        SharedPreferences prefs = getPrefs(context);
        return new FilterData(prefs.getBoolean(NEWS_FILTER_ONLY_FOLLOWED, false),
                prefs.getString(NEWS_FILTER_POSITION, ""),
                prefs.getString(NEWS_FILTER_EXCLUDED_SOURCES, ""));
    }

    public static void clearNewsFilterData(Context context) {
        // After removal, getNewsFilterData returns the same defaults as if nothing had ever been
        // saved.
        getPrefs(context).edit()
                .remove(NEWS_FILTER_ONLY_FOLLOWED)
                .remove(NEWS_FILTER_POSITION)
                .remove(NEWS_FILTER_EXCLUDED_SOURCES)
                .apply();
    }
}

/*
 * Holds the app configuration sections in a process-wide singleton, loaded from a JSON file kept
 * in the app cache directory. saveToFile writes a server response to that file; init later reads
 * the file back, parses it with Gson into AppConfig and copies each non-null section into the
 * fields. initWithDefaultData fills most sections with hard-coded values, so calling it before
 * init leaves those defaults in place for any section the file lacks. Getters return the current
 * sections, and the per-sport helpers pick the matching entry by sport code.
 */
package com.teldavia.android.utils.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavia.android.model.config.AppConfig;
import com.teldavia.android.model.config.AppConfigData;
import com.teldavia.android.model.config.AppConfigDraftTool;
import com.teldavia.android.model.config.ConfigNotifications;
import com.teldavia.android.model.config.RateConfig;
import com.teldavia.android.model.config.menu.MenuConfig;
import com.teldavia.android.model.config.menu.global.Global;
import com.teldavia.android.model.config.menu.local.Local;
import com.teldavia.android.model.config.menu.local.MenuSportItem;
import com.teldavia.android.model.config.networking.NetworkingConfig;
import com.teldavia.android.model.config.newslist.AppConfigNewsList;
import com.teldavia.android.model.config.newslist.ConfigNewsListItem;
import com.teldavia.android.model.pro.ProConfig;
import com.teldavia.android.model.pro.ProConfigContent;
import com.teldavia.android.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ConfigManager {

    private static final String TAG = ConfigManager.class.getSimpleName();

    /**
     * Rating-prompt texts passed, in this order after the numeric values, to the RateConfig
     * constructor in initWithDefaultData.
     */
    private static final String DEFAULT_TEXT_INTRO_QUESTION = "Enjoying Courtside?";
    private static final String DEFAULT_TEXT_INTRO_ANSWER_Y = "Yes!";
    private static final String DEFAULT_TEXT_INTRO_ANSWER_N = "Not Really";
    private static final String DEFAULT_TEXT_RATE_QUESTION = "How about rating us on the Google Play then?";
    private static final String DEFAULT_TEXT_RATE_ANSWER_Y = "OK, sure!";
    private static final String DEFAULT_TEXT_RATE_ANSWER_N = "No";
    private static final String DEFAULT_TEXT_FEEDBACK_QUESTION = "Would you mind giving us some feedback?";
    private static final String DEFAULT_TEXT_FEEDBACK_ANSWER_Y = "Yes!";
    private static final String DEFAULT_TEXT_FEEDBACK_ANSWER_N = "Not Really";

    /**
     * The timeouts and retry count feed NetworkingConfig; the retry count is also the first
     * argument of both ConfigNotifications and RateConfig.
     */
    private static final int DEFAULT_TIMEOUT_AFTER_S = 30;
    private static final int DEFAULT_LONG_TIMEOUT_AFTER_S = 30;
    private static final int DEFAULT_RETRY_COUNT = 1;
    private static final int DEFAULT_MIN_SESSIONS_AFTER_NEW_VERSION = 2;
    private static final int DEFAULT_MIN_NEWS_ITEMS_READ_THIS_SESSION = 7;
    private static final int DEFAULT_HAVE_NOT_ASKED_X_DAYS = 30;
    private static final int DEFAULT_MIN_DAYS_AFTER_NEW_VERSION = 1;
    private static final int DEFAULT_MIN_PREV_SESSIONS_TODAY = 1;

    private static final String DEFAULT_PROMPT_CTA = "Please enable notifications to get alerts for specific players and more...";
    private static final int DEFAULT_PROMPT_EVERY_X_HOURS = 1;

    private static final String DEFAULT_MEMBERSHIP_TYPE = "install_referral";
    private static final String DEFAULT_PRO_EXPIRES_DT = "";
    private static final String DEFAULT_MESSAGE_PRO_REQUIRED = "You need to be a Courtside Pro member to use this functionality.";

    private static ConfigManager sInstance;

    /**
     * Each section stays null until init or initWithDefaultData sets it; the draft tool section is
     * set only by init.
     */
    private ProConfig mProConfig;
    private AppConfigDraftTool mAppConfigDraftTool;
    private ConfigNotifications mAppConfigNotifications;
    private RateConfig mRateConfig;
    private AppConfigNewsList mAppConfigNewsList;
    private NetworkingConfig mNetworkingConfig;
    private MenuConfig mMenuConfig;
    /**
     * Unlike the sections, this flag is overwritten by every init that parses config data, whether
     * or not the file mentions it.
     */
    private boolean devMenuEnabled;

    public static ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * Reads only the cached file, never the network, so init sees only what an earlier saveToFile
     * wrote; without that file it logs and leaves every field untouched.
     */
    public void init(Context context) {
        InputStream configStream = loadConfigFromFile(context);
        if (configStream == null) {
            Log.d(TAG, "Failed to obtain config.");
            return;
        }

        String configInJson = getConfigInJson(configStream);
        // An empty string from a failed read makes Gson return null, which takes the else branch
        // below.
        AppConfig appConfig = parseConfig(configInJson);
        if (appConfig != null && appConfig.getAppConfigData() != null) {
            AppConfigData configData = appConfig.getAppConfigData();

            // Each section is replaced only when present, so values set earlier, such as defaults,
            // survive a partial file.
            if (configData.getProConfig() != null) {
                mProConfig = configData.getProConfig();
            }

            if (configData.getAppConfigDraftTool() != null) {
                mAppConfigDraftTool = configData.getAppConfigDraftTool();
            }

            if (configData.getAppConfigNotifications() != null) {
                mAppConfigNotifications = configData.getAppConfigNotifications();
            }

            if (configData.getRateConfig() != null) {
                mRateConfig = configData.getRateConfig();
            }

            if (configData.getAppConfigNewsList() != null) {
                mAppConfigNewsList = configData.getAppConfigNewsList();
            }

            if (configData.getNetworkingConfig() != null) {
                mNetworkingConfig = configData.getNetworkingConfig();
            }

            if (configData.getMenuConfig() != null) {
                mMenuConfig = configData.getMenuConfig();
            }
            devMenuEnabled = configData.isDevMenuEnabled();

        } else {
            Log.d(TAG, "Failed to obtain config data");
        }
    }

    /**
     * Returns null for a null or empty response or on a write failure. Otherwise it overwrites the
     * file with the response bytes in the platform default charset and returns a new stream over
     * it, left open for the caller.
     */
    public InputStream saveToFile(Context context, String response) {
        if (response == null || response.isEmpty()) {
            Log.d(TAG, "Config is empty");
            return null;
        }

        File cacheFile = getConfigFile(context);
        try {
            if (cacheFile != null) {

                // Reset the destination file
                FileOutputStream fstream = new FileOutputStream(cacheFile);
                try {
                    fstream.write(response.getBytes());
                    fstream.flush();
                } finally {
                    // Closing in finally releases the file even when write or flush throws; the
                    // IOException still reaches the catch below.
                    fstream.close();
                }
                // Response is a string so get the input stream directly from a local cache file
                return new FileInputStream(cacheFile);
            } else {
                Log.d(TAG, "Config file is null.");
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    private File getConfigFile(Context context) {
        File cacheDir = context.getCacheDir();
        // A fixed name, so each save replaces the previous config. The system may clear the cache
        // directory, after which init finds no file.
        return new File(cacheDir, "config");
    }

    /**
     * Returns null when the file is missing, which init treats as no config.
     */
    private InputStream loadConfigFromFile(Context context) {
        FileInputStream configStream = null;
        try {
            configStream = new FileInputStream(getConfigFile(context));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "Cache file not found!");
        }
        return configStream;
    }

    /**
     * Returns an empty string, not null, when reading the stream fails.
     */
    private String getConfigInJson(InputStream is) {
        String jsonString = "";
        try {
            jsonString = IOUtils.convertStreamToString(is);
        } catch (Exception e) {
            Log.d(TAG, "Unnable to convert input stream to string");
            e.printStackTrace();
        }
        return jsonString;
    }

    private AppConfig parseConfig(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, AppConfig.class);
    }

    /**
     * Sets defaults for the pro, notifications, rating, networking (with an empty integer list),
     * news list and menu sections; the draft tool section and the dev menu flag are left as they
     * were.
     */
    public void initWithDefaultData() {
        mProConfig = new ProConfig();
        ProConfigContent proConfigContent = new ProConfigContent();
        proConfigContent.initWithDefaults();
        mProConfig.setProConfigContent(proConfigContent);

        mAppConfigNotifications = new ConfigNotifications(DEFAULT_RETRY_COUNT, DEFAULT_PROMPT_CTA, false);

        mRateConfig = new RateConfig(DEFAULT_RETRY_COUNT,
                DEFAULT_MIN_SESSIONS_AFTER_NEW_VERSION,
                DEFAULT_MIN_PREV_SESSIONS_TODAY,
                DEFAULT_MIN_NEWS_ITEMS_READ_THIS_SESSION,
                DEFAULT_HAVE_NOT_ASKED_X_DAYS,
                DEFAULT_TEXT_INTRO_QUESTION,
                DEFAULT_TEXT_INTRO_ANSWER_Y,
                DEFAULT_TEXT_INTRO_ANSWER_N,
                DEFAULT_TEXT_RATE_QUESTION,
                DEFAULT_TEXT_RATE_ANSWER_Y,
                DEFAULT_TEXT_RATE_ANSWER_N,
                DEFAULT_TEXT_FEEDBACK_QUESTION,
                DEFAULT_TEXT_FEEDBACK_ANSWER_Y,
                DEFAULT_TEXT_FEEDBACK_ANSWER_N);

        mNetworkingConfig = new NetworkingConfig(DEFAULT_TIMEOUT_AFTER_S, DEFAULT_LONG_TIMEOUT_AFTER_S, DEFAULT_RETRY_COUNT, new ArrayList<Integer>());

        mAppConfigNewsList = new AppConfigNewsList();
        // With defaults, followed news lists are not restricted to pro.
        mAppConfigNewsList.setRestrictFollowedNewslistToPro(false);

        mMenuConfig = new MenuConfig(new Global(), new Local());
    }

    public AppConfigDraftTool getConfigDraftTool() {
        return mAppConfigDraftTool;
    }

    public ConfigNotifications getConfigNotifications() {
        return mAppConfigNotifications;
    }

    public RateConfig getRateConfig() {
        return mRateConfig;
    }

    public ProConfig getProConfig() {
        return mProConfig;
    }

    /**
     * Replaces the pro section outright, including with null.
     */
    public void setProConfig(ProConfig proConfig) {
        this.mProConfig = proConfig;
    }

    /**
     * Matching is case-insensitive, so "nba" gives the NBA item; an unrecognized sport returns
     * null.
     */
    public ConfigNewsListItem getNewsListItem(String sport) {
        String sportName = sport.toUpperCase();
        ConfigNewsListItem item = null;

        switch (sportName) {
            case "NFL": {
                item = mAppConfigNewsList.getNfl();
                break;
            }
            case "NBA": {
                item = mAppConfigNewsList.getNba();
                break;
            }
            case "NHL": {
                item = mAppConfigNewsList.getNhl();
                break;
            }
            case "MLB": {
                item = mAppConfigNewsList.getMlb();
                break;
            }
        }
        return item;
    }

    public AppConfigNewsList getAppConfigNewsList() {
        return mAppConfigNewsList;
    }

    public NetworkingConfig getNetworkingConfig() {
        return mNetworkingConfig;
    }

    public MenuConfig getMenuConfig() {
        return mMenuConfig;
    }

    /**
     * Both flags come from the Local menu entry chosen by getMenuSportItemForSport.
     */
    public boolean isLinesEnabledForSport(String sport) {
        return getMenuSportItemForSport(sport).getLines().isEnabled();
    }

    public boolean isExpertsEnabledForSport(String sport) {
        return getMenuSportItemForSport(sport).getExperts().isEnabled();
    }

    /**
     * Unlike getNewsListItem, this match is case-sensitive, and any other value, including "nba"
     * in lower case, falls back to the NFL entry.
     */
    private MenuSportItem getMenuSportItemForSport(String sport) {
        Local localConfig = mMenuConfig.getLocal();
        MenuSportItem menuSportItem;
        switch (sport) {
            case "NFL":
                menuSportItem = localConfig.getNfl();
                break;

            case "MLB":
                menuSportItem = localConfig.getMlb();
                break;

            case "NBA":
                menuSportItem = localConfig.getNba();
                break;

            case "NHL":
                menuSportItem = localConfig.getNhl();
                break;

            default:
                menuSportItem = localConfig.getNfl();
        }
        return menuSportItem;
    }

    public boolean isDevMenuEnabled() {
        return devMenuEnabled;
    }
}

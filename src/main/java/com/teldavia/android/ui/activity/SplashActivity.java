/*
 * Launch screen that routes the app to its first real screen. onCreate clears any stored news item
 * id, then either opens HomeActivity at once for a web link whose fifth slash-separated part is a
 * news item id, or starts a Branch session and records a launch event. When Branch reports back,
 * the app config is requested; success, server error and connection error each set configLoaded,
 * apply config flags and schedule a delayed launch. A Branch drafts link opens the draft tool
 * directly and sets isLoadedFromDeeplink, which cancels that launch. Bus events are received only
 * between onStart and onStop.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.common.eventbus.Subscribe;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineApiUrl;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.rest.exception.BranchIOInitErrorException;
import com.teldavia.android.api.rest.exception.ConfigParseErrorException;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.billing.IabManager;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.io.fcm.FcmHelper;
import com.teldavia.android.utils.LogFileWriter;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements IPlayerLineView, Branch.BranchUniversalReferralInitListener {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before the scheduled launch handler runs.
     */
    private static final long SHOW_TIME = 500;

    private IabManager mIabManager;
    /**
     * Set by every config outcome; onResume uses it to run the launch again when the activity
     * comes back.
     */
    private boolean configLoaded = false;

    /**
     * Kept as a field, so a type found on an earlier run of the launch handler stays set on later
     * runs.
     */
    private DeeplinkTypes mDeeplinkTypes = null;

    private enum DeeplinkTypes {
        DRAFTS, NEWS_ITEM
    }

    /**
     * Values compared with deeplink path segments; MY_DRAFTS is matched against the decoded last
     * segment, which is why it contains a space.
     */
    private interface DeeplinkParams {
        String DRAFTS = "drafts";
        String MY_DRAFTS = "My Drafts";
        String NEWS_ITEM = "newsitem";
    }

    /**
     * Branch result stored by onInitFinished so that onResume and initBranchIO can reopen its
     * screen without a new session.
     */
    private BranchUniversalObject mBranchObject = null;

    /**
     * Set once a Branch drafts link has opened the draft tool;
     * initDeeplinkingAndLaunchNextActivity then returns without opening HomeActivity.
     */
    private boolean isLoadedFromDeeplink = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FirebaseAnalytics.getInstance(this);

        // Reset deeplink data for splash activity
        SharedPreference.putData(this, SharedPreference.DEEP_LINKING_NEWS_ITEM_ID, null);

        if (getIntent() != null && getIntent().getDataString() != null
                && getIntent().getDataString().contains("https://www.newsapp.example/newsitem_id/")) {
            String deeplinkData = getIntent().getDataString();
            String[] deeplinkParams = deeplinkData.split("/");
            String newsItemId = deeplinkParams.length > 4 ? deeplinkParams[4] : null;

            Log.d(TAG, "NewsItem ID: " + newsItemId);
            if (newsItemId != null && !newsItemId.isEmpty()) {
                startNextActivity(newsItemId);
                // This shortcut skips Branch, tracking and the config request entirely.
                finish();
                return;
            }
        }
        // Starts the Branch session; its callback requests the app config, so the rest of the
        // launch waits on Branch.
        initBranchIO();
        initTracking();

        try {
            for (Signature signature : getPackageManager().getPackageInfo("com.teldavia.android.nfl", PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means config and error events posted while
        // the activity is stopped are not delivered to it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(this, "YOUR_ADWORDS_CONVERSION_ID");

        // Each resume with stored Branch data opens its screen again, and each resume after the
        // config has loaded schedules another delayed launch.
        if (mBranchObject != null) {
            Log.d(TAG, "Branch object already exists. On resume");
            openCertainScreenFromBranchIoData(mBranchObject.convertToJson());
        }
        if (configLoaded) {
            Log.d(TAG, "initDeeplinkingAndLaunchNextActivity called from onResume");
            initDeeplinkingAndLaunchNextActivity();
        }

        Log.d(TAG, "Intent data: " + getIntent().getDataString());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the intent makes later getIntent reads, in onResume and in the launch handler,
        // see the newest link data.
        this.setIntent(intent);
    }

    @Override
    public void onConnectionError(Object obj, boolean isFromCache, NetworkErrorTypes type, String message, NetworkErrorEvent error) {
        // A connection failure is treated like a loaded config so the app still starts, using
        // whatever ConfigManager already holds.
        configLoaded = true;
        initWithAppConfig();
        Log.d(TAG, "initDeeplinkingAndLaunchNextActivity called from onConnectionError");
        initDeeplinkingAndLaunchNextActivity();
    }

    @Subscribe
    public void onAppConfigRetrieved(AppConfigRetrieved appConfigRetrieved) {
        // ConfigManager is initialised before initWithAppConfig reads its flags.
        ConfigManager.getInstance().init(this);
        Log.d(TAG, "app config retrieved");
        configLoaded = true;
        initWithAppConfig();
        Log.d(TAG, "initDeeplinkingAndLaunchNextActivity called from onAppConfigRetrieved");
        initDeeplinkingAndLaunchNextActivity();
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent networkErrorEvent) {
        Log.d(TAG, "server error " + networkErrorEvent.toString());
        configLoaded = true;

        // The exception is created and caught at once only to print a stack trace carrying the
        // error text, which defaults to a fixed message when the event has none; the launch then
        // continues as on success.
        try {
            String errorText = "Can't parse config response";
            if (networkErrorEvent != null && networkErrorEvent.getErrorMessage() != null) {
                errorText = networkErrorEvent.getErrorMessage();
            }
            throw new ConfigParseErrorException(errorText);
        } catch (ConfigParseErrorException e) {
            e.printStackTrace();
        }

        initWithAppConfig();
        initDeeplinkingAndLaunchNextActivity();
    }

    private void initWithAppConfig() {

        // The push token is sent only when the config asks for it and a user is logged in.
        if (ConfigManager.getInstance().getConfigNotifications().isSubmitPushTokenOnLaunch() && LoginUtils.isLoggedIn(this)) {
            FcmHelper.sendTokenToServerSilentlyIfExist(SplashActivity.this);
        }

        if (ConfigManager.getInstance().getProConfig().isSubmitReceiptOnLaunch()) {
            mIabManager = new IabManager(this);
            mIabManager.init();
        }

        // Stores the pro visibility flag in preferences, where other screens can read it without
        // the config.
        if (ConfigManager.getInstance().getProConfig().isProVisible()) {
            SharedPreference.putBooleanData(this, SharedPreference.IS_PRO_VISIBLE, true);
        } else {
            SharedPreference.putBooleanData(this, SharedPreference.IS_PRO_VISIBLE, false);
        }
    }

    private void initBranchIO() {
        Log.d(TAG, "intent data: " + getIntent().getData());
        // With Branch data already held, its screen is reopened instead of starting a second
        // session; otherwise the result arrives in onInitFinished.
        if (mBranchObject != null) {
            Log.d(TAG, "Branch object already exists");
            openCertainScreenFromBranchIoData(mBranchObject.convertToJson());
        } else {
            Branch.getInstance().initSession(SplashActivity.this, getIntent().getData(), this);
        }
    }

    private void openCertainScreenFromBranchIoData(JSONObject branchObjectAsJson) {
        Log.d(TAG, "deeplink drafts ");
        // Only a $deeplink_path whose first segment is drafts is handled. For drafts/week1 with a
        // valid webview_url on the API server, the draft tool opens titled with $marketing_title,
        // or Drafts when that key is absent.
        if (branchObjectAsJson != null && !branchObjectAsJson.isNull("$deeplink_path")) {
            try {
                Uri deeplinkPath = Uri.parse(branchObjectAsJson.getString("$deeplink_path"));
                if (deeplinkPath != null && deeplinkPath.getPathSegments() != null && !deeplinkPath.getPathSegments().isEmpty()) {
                    if (DeeplinkParams.DRAFTS.equals(deeplinkPath.getPathSegments().get(0))) {
                        if (!branchObjectAsJson.isNull("webview_url")) {
                            String title = "Drafts";
                            String webviewUrl = branchObjectAsJson.getString("webview_url");
                            if (!branchObjectAsJson.isNull("$marketing_title")) {
                                title = branchObjectAsJson.getString("$marketing_title");
                            }

                            // isLoadedFromDeeplink is set before launching so that the pending
                            // launch handler returns early and does not also open HomeActivity.
                            if (URLUtil.isValidUrl(webviewUrl) && isOwnPage(webviewUrl)) {
                                isLoadedFromDeeplink = true;
                                Log.d(TAG, "opening draft url " + webviewUrl + " in webview with title " + title);
                                launchDraftToolActivity(webviewUrl, title, false, true);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initTracking() {
        final PLTrackingHelper plTrackingHelper = new PLTrackingHelper(SplashActivity.this);
        plTrackingHelper.trackEvent(PLTrackingHelper.EventNames.LAUNCH, "App States", null, null);
    }

    private void initDeeplinkingAndLaunchNextActivity() {
        if (isLoadedFromDeeplink) {
            Log.d(TAG, "loaded from deeplink");
            return;
        }
        // The Handler uses the looper of the calling thread and runs the launch after SHOW_TIME;
        // finish is called first, but the rest of the callback still runs and starts activities
        // from this one.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                finish();
                String newsItemID = null;

                if (getIntent() != null && getIntent().getData() != null) {
                    Log.d(TAG, "deep_linking: " + getIntent().getData().toString());
                    LogFileWriter.writeToLogFile(SplashActivity.this, "deep_linking: " + getIntent().getData().toString());
                    if ("playerline".equals(getIntent().getData().getScheme())) {
                        try {
                            if (getIntent().getData().getPathSegments().size() > 0) {
                                Log.d(TAG, "last path segment: " + getIntent().getData().getLastPathSegment());

                                String lastPathSegment = getIntent().getData().getLastPathSegment();

                                if (!DeeplinkParams.MY_DRAFTS.equals(lastPathSegment)) {
                                    if (getIntent() != null && getIntent().getData() != null && DeeplinkParams.NEWS_ITEM.equals(getIntent().getData().getPathSegments().get(0))) {
                                        mDeeplinkTypes = DeeplinkTypes.NEWS_ITEM;
                                    }
                                } else if (DeeplinkParams.MY_DRAFTS.equals(lastPathSegment)
                                        && isOwnPage(getIntent().getData().getQueryParameter("webview_url"))) {
                                    mDeeplinkTypes = DeeplinkTypes.DRAFTS;
                                }

                                // The news item id is saved under DEEP_LINKING_NEWS_ITEM_ID and
                                // tracked in an OutsideReferrer navigation event.
                                if (mDeeplinkTypes != null && mDeeplinkTypes.equals(DeeplinkTypes.NEWS_ITEM)) {
                                    newsItemID = getIntent().getData().getLastPathSegment();
                                    if (newsItemID != null) {
                                        SharedPreference.putData(SplashActivity.this, SharedPreference.DEEP_LINKING_NEWS_ITEM_ID, newsItemID);
                                    }
                                    PLTrackingHelper plTrackingHelper = new PLTrackingHelper(SplashActivity.this);
                                    Map<String, String> data = new HashMap<>();
                                    data.put("id", newsItemID);
                                    data.put("type", "news item");
                                    data.put("agent", "deep link");
                                    plTrackingHelper.trackEvent("OutsideReferrer", "Navigation", "", data);
                                } else if (DeeplinkTypes.DRAFTS.equals(mDeeplinkTypes)) {
                                    String url = getIntent().getData().getQueryParameter("webview_url");
                                    String displayName = lastPathSegment;
                                    Log.d(TAG, "Draft Tool Deeplink URL: " + url + " | " + "Title: " + displayName);
                                    launchDraftToolActivity(url, displayName, true, false);
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogFileWriter.writeToLogFile(SplashActivity.this, "deep_linking: intent with no data or null");
                }

                // Every other case, including no data or a non-playerline scheme, opens
                // HomeActivity, with newsItemID still null unless a news item link was parsed.
                if (!DeeplinkTypes.DRAFTS.equals(mDeeplinkTypes)) {
                    startNextActivity(newsItemID);
                }

                return true;
            }
        }).sendEmptyMessageDelayed(0, SHOW_TIME);
    }

    /**
     * The draft tool adds the user's e-mail and token to the page it loads, so a link may only
     * open pages on the app's own server.
     */
    private boolean isOwnPage(String url) {
        // Only scheme and authority are compared with the API base URL, so a page with the same
        // scheme and host:port passes whatever its path, while a different scheme or port fails. A
        // null url becomes the string null, which has no scheme, so the check returns false.
        Uri endpoint = Uri.parse(PlayerlineApiUrl.buildApiUrl(this, "/"));
        Uri page = Uri.parse(String.valueOf(url));
        return endpoint.getScheme().equals(page.getScheme()) && endpoint.getAuthority().equals(page.getAuthority());
    }

    private void startNextActivity(String newsItemID) {

        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        // SINGLE_TOP reuses a HomeActivity already at the top of the stack instead of creating
        // another; news_item_id may be null.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("news_item_id", newsItemID);
        startActivity(intent);
    }

    private void launchDraftToolActivity(String url, String title, boolean isDeeplinkUrl, boolean isFromBranchIO) {
        Intent draftToolIntent = new Intent(this, DraftToolWebViewActivity.class);
        draftToolIntent.putExtra("arg_url", url);
        draftToolIntent.putExtra("arg_display_name", title);
        // Either flag puts the same agr_branch_deeplink extra, so it is present when one or both
        // are true.
        if (isDeeplinkUrl) {
            draftToolIntent.putExtra("agr_branch_deeplink", true);
        }
        if (isFromBranchIO) {
            draftToolIntent.putExtra("agr_branch_deeplink", true);
        }
        // The sport comes from SPORT_ITEM, the value SwitchSportActivity saves.
        draftToolIntent.putExtra("arg_sport", SharedPreference.getData(this, "SPORT_ITEM"));
        startActivity(draftToolIntent);
    }

    // Branch session init callback
    @Override
    public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
        Log.d(TAG, "Branch: onInitFinished");

        // A null object skips the screen lookup; a non-null one is also stored for onResume and
        // initBranchIO.
        if (branchUniversalObject != null) {
            LogFileWriter.writeToLogFile(SplashActivity.this, "BranchIo initialized");
            mBranchObject = branchUniversalObject;
            LogFileWriter.writeToLogFile(SplashActivity.this, "BranchIo_object_data: " + branchUniversalObject.convertToJson().toString());
            Log.d(TAG, "branchIo_object_data: " + branchUniversalObject.convertToJson().toString());
            openCertainScreenFromBranchIoData(branchUniversalObject.convertToJson());
        }

        if (error != null) {
            Log.d(TAG, "Branch failed with error " + error.getMessage() + " | " + error.getErrorCode());
            // As in onServerError, the exception exists only to print a stack trace with Branch's
            // message.
            try {
                throw new BranchIOInitErrorException(error.getMessage());
            } catch (BranchIOInitErrorException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "getting app config");
        // The only config request in this class is made here, after every Branch result, success
        // or error.
        PlayerlineService.getAppConfig(this, this);
    }
}

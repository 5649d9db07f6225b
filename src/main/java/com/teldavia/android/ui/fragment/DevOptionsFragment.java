/*
 * Developer settings screen that reads and writes debug flags, the server endpoint choice and the
 * push token display through SharedPreference, and shows the counters behind the rate panel.
 * onCreateView inflates the layout, binds the views, makes this fragment the listener for every
 * check box and button, and registers the server radio group listener. onActivityCreated then
 * restores the saved endpoint and check box states and fills the rate panel and renew reminder
 * labels. Toggles are saved at once, and endpoint, test case and membership changes request a
 * fresh app config with this fragment as the callback view. Several handlers cast the host to
 * DrawerActivity, BaseActionBarActivity or AppCompatActivity, so the host activity must be
 * castable to each of them.
 */
package com.teldavia.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAds;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.GcmRegistrationIdSentEvent;
import com.teldavia.android.eventbus.MembershipCancelledEvent;
import com.teldavia.android.eventbus.MembershipExpiredEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UpdateRenewReminderEvent;
import com.teldavia.android.io.fcm.FcmHelper;
import com.teldavia.android.model.config.RateConfig;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.DrawerActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.utils.IOUtils;
import com.teldavia.android.utils.NewsReadCounter;
import com.teldavia.android.utils.ProExpiredDialogDisplayChecker;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.managers.RatePanelManager;

import java.io.File;

public class DevOptionsFragment extends PlayerlineBaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, IPlayerLineView {

    private final String TAG = DevOptionsFragment.class.getSimpleName();

    /**
     * Debug flag check boxes; each one's state is mirrored into a SharedPreference key by
     * onCheckedChanged and read back by initWithDefaultData.
     */
    private CheckBox mCbShowTestAds;
    private CheckBox mCbEnableVersionBar;
    private CheckBox mCbShowServerResponse;
    private CheckBox mCbShowAdsErrors;
    private CheckBox mCbMakeLogsEnabled;
    private CheckBox mCbEnableTestCases;

    /**
     * Action buttons, all routed through onClick by their view id.
     */
    private Button mBtnSetTokenToNothing;
    private Button mBtnSendLogs;
    private Button mBtnForceCrash;
    private Button mBtnOpenMembership;
    private Button mBtnCancelMembership;
    private Button mBtnExpireMembership;

    /**
     * Values written to "PREF_ENDPOINT_INDEX" and matched on restore; any other stored number
     * falls to the default branch and selects live.
     */
    private final int STAGING_INDEX = 1;
    private final int DEV_INDEX = 2;
    private final int LIVE_INDEX = 4;

    private TextView mTvRenewReminderValue;
    private RadioGroup rgServer;
    private TextView mTvFcmTokenValue;
    private ProgressBar mPbGcmToken;

    private CheckBox mCbRatePanelPreviewMode;

    /**
     * Read-only labels filled by initRatePanelData and initCanShowRatePanel.
     */
    private TextView mTvAppLaunchFirstTimeValue;
    private TextView mTvAppUsesTodayValue;
    private TextView mTvAppUsesOverallValue;
    private TextView mTvAppLastCrashTimeValue;
    private TextView mTvNeedToWaitAfterCrashValue;
    private TextView mTvNewsReadThisSessionValue;
    private TextView mTvLastTimeRatePanelShownValue;
    private TextView mTvCanShowRatePanelValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout_ attributes from XML are not
        // applied; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_dev_options, null);

        // findViews must run before setListeners, since setListeners uses the fields that
        // findViews assigns.
        findViews(view);
        setListeners();

        // Each selection persists the chosen index and base URL, marks the feed for refresh and
        // reloads the config through updateAppEndpoint.
        rgServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.staging:
                        updateAppEndpoint(STAGING_INDEX, "https://staging.example");
                        break;
                    case R.id.dev:
                        updateAppEndpoint(DEV_INDEX, "https://dev.example");
                        break;
                    case R.id.live:
                        // live is stored as 0 and restored through the default branch
                        updateAppEndpoint(0, "https://live.example");
                        break;
                }
            }
        });

        Log.d(TAG, "GCM token: " + FcmHelper.getSavedFcmRegistrationId(getActivity()));

        // An empty saved token leaves the progress bar showing until onGcmRegistrationIdSent or
        // onActivityResult supplies one.
        setFcmToken(FcmHelper.getSavedFcmRegistrationId(getActivity()));

        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The endpoint index is stored as a string; "nothing" is treated as index 0, which the
        // default branch shows as live.
        String endPoint = SharedPreference.getData(getActivity(), "PREF_ENDPOINT_INDEX");
        // Any other stored value must parse as an integer, or Integer.parseInt throws
        // NumberFormatException. Example: "2" gives DEV_INDEX and checks the dev button.
        int endPointIndex = "nothing".equals(endPoint) ? 0 : Integer.parseInt(endPoint);
        // The group listener is already attached, so checking a button here can run
        // updateAppEndpoint again, rewriting the same preferences and requesting the app config.
        switch (endPointIndex) {
            case STAGING_INDEX:
                ((RadioButton) rgServer.findViewById(R.id.staging)).setChecked(true);
                break;
            case DEV_INDEX:
                ((RadioButton) rgServer.findViewById(R.id.dev)).setChecked(true);
                break;
            case LIVE_INDEX:
                ((RadioButton) rgServer.findViewById(R.id.live)).setChecked(true);
                break;
            default:
                ((RadioButton) rgServer.findViewById(R.id.live)).setChecked(true);
                break;
        }

        // Setting the check boxes can fire onCheckedChanged for any box whose state changes, which
        // writes the same value back and can run its side effects (Flurry test ads, version bar,
        // config reload).
        initWithDefaultData();
        // Filled after the check boxes are restored, so the preview-mode state it reads matches
        // the box.
        initRatePanelData();
        initRenewReminder();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_show_test_ads:

                SharedPreference.putBooleanData(getActivity(), SharedPreference.SHOW_TEST_ADS, isChecked);
                // Applies the test-ads choice to Flurry at once, besides saving it for later
                // launches.
                FlurryAds.enableTestAds(isChecked);

                break;

            case R.id.cb_enable_version_bar_overlay:

                Log.d(TAG, "setChecked: " + String.valueOf(isChecked));
                SharedPreference.putData(getActivity(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY, String.valueOf(isChecked));

                ((DrawerActivity) getActivity()).updateVersionBar();
                break;
            case R.id.cb_show_server_response:
                SharedPreference.putData(getActivity(), SharedPreference.SHOW_SERVER_RESPONSE, String.valueOf(isChecked));
                break;
            case R.id.cb_make_logs_enabled:
                SharedPreference.putData(getActivity(), SharedPreference.SHOW_LOGS, String.valueOf(isChecked));
                break;
            case R.id.cb_show_ads_errors:
                SharedPreference.putBooleanData(getActivity(), SharedPreference.SHOW_ADS_ERRORS, isChecked);
                break;
            case R.id.cb_rate_panel_preview_mode:
                SharedPreference.putBooleanData(getActivity(), SharedPreference.IS_RATE_PANEL_IN_PREVIEW_MODE, isChecked);
                // Recomputes the "can show" label, since preview mode short-circuits that check.
                initCanShowRatePanel();
                break;
            case R.id.cb_enable_test_cases:
                SharedPreference.putBooleanData(getActivity(), SharedPreference.IS_TEST_CASES_ENABLED, isChecked);
                ((DrawerActivity) getActivity()).updateVersionBar();
                // Reloads the app config so the test-case setting takes effect; this fragment
                // receives the result or errors.
                PlayerlineService.getAppConfig(getActivity(), this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 302 is handled: the label is refreshed from the token
        // saved in FcmHelper. Other results are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 302:
                        setFcmToken(FcmHelper.getSavedFcmRegistrationId(getActivity()));
                        break;
                }
                break;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_token_to_nothing:
                // Overwrites the stored app token with the literal "nothing"; this literal is
                // distinct from an empty value.
                SharedPreference.putData(getActivity(), SharedPreference.APPTOKEN, "nothing");
                Toast.makeText(getActivity(), "Initialized token with value 'nothing'", Toast.LENGTH_LONG).show();
                break;
            case R.id.btn_send_logs:
                // Logs are sent by email only if the log file exists at
                // IOUtils.getPathToLogFile(); otherwise a toast is shown.
                if (new File(IOUtils.getPathToLogFile()).exists()) {
                    IOUtils.sendLogsToEmail(getActivity());
                } else {
                    Toast.makeText(getActivity(), "File with logs does not exists.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_crash:
                PlayerlineService.proCancelMembership(getActivity(), this);
                break;
            case R.id.btn_open_membership:
                startActivity(new Intent(getActivity(), MyMembershipActivity.class));
                break;
            case R.id.btn_cancel_membership:
                PlayerlineService.proCancelMembership(getActivity(), this);
                break;
            case R.id.btn_expire_membership:
                PlayerlineService.proExpireMembership(getActivity(), this);
                break;
        }
    }

    @Override
    public void onServerError(NetworkErrorEvent networkErrorEvent) {
        super.onServerError(networkErrorEvent);
    }

    @Override
    public void onConnectionError(Object object, boolean showError, NetworkErrorTypes networkErrorTypes, String message, NetworkErrorEvent networkErrorEvent) {

        // Returns early once the fragment is detached, so no dialog or progress call runs against
        // a missing activity.
        if (!isAdded()) {
            return;
        }

        hideProgressDialog();

        // Only missing connectivity and timeouts show the network error dialog; every other error
        // type just hides the progress dialog.
        switch (networkErrorTypes) {
            case NO_INTERNET_CONNECTION:
            case CONNECTION_TIMEOUT:

                showNetworkErrorDialog(networkErrorEvent);

                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe
    public void onServerAlert(ServerAlertEvent serverAlertEvent) {
        super.onServerAlert(serverAlertEvent);
    }

    /**
     * An expired or cancelled membership changes server-side state, so the config is requested
     * again.
     */
    @Subscribe
    public void onMembershipExpired(MembershipExpiredEvent event) {
        PlayerlineService.getAppConfig(getActivity(), this);
    }

    @Subscribe
    public void onMembershipCancelled(MembershipCancelledEvent event) {
        PlayerlineService.getAppConfig(getActivity(), this);
    }

    @Subscribe
    public void onGcmRegistrationIdSent(GcmRegistrationIdSentEvent event) {
        Log.d(TAG, "onGcmRegistrationIdSent");
        // Re-reads the saved token rather than taking it from the event, hiding the progress bar
        // once a non-empty token exists.
        setFcmToken(FcmHelper.getSavedFcmRegistrationId(getActivity()));
    }

    @Subscribe
    public void onUpdateRenewReminder(UpdateRenewReminderEvent event) {
        Log.d(TAG, "onRenewDialogLaterClicked");
        // Re-reads the next reminder date after the renew dialog changes it.
        initRenewReminder();
    }

    @Override
    public void onSendFeedbackClicked(String additionalInfo) {
        ((BaseActionBarActivity) getActivity()).setZendeskFeedbackAdditionalInfo(additionalInfo);
        baseCallbacks.onSendFeedback();
    }

    private void findViews(View v) {
        mCbShowTestAds = (CheckBox) v.findViewById(R.id.cb_show_test_ads);
        mCbEnableVersionBar = (CheckBox) v.findViewById(R.id.cb_enable_version_bar_overlay);
        mCbShowServerResponse = (CheckBox) v.findViewById(R.id.cb_show_server_response);
        mCbShowAdsErrors = (CheckBox) v.findViewById(R.id.cb_show_ads_errors);
        mCbMakeLogsEnabled = (CheckBox) v.findViewById(R.id.cb_make_logs_enabled);
        mCbEnableTestCases = (CheckBox) v.findViewById(R.id.cb_enable_test_cases);

        mBtnSetTokenToNothing = (Button) v.findViewById(R.id.btn_set_token_to_nothing);
        mBtnSendLogs = (Button) v.findViewById(R.id.btn_send_logs);
        mBtnForceCrash = (Button) v.findViewById(R.id.btn_crash);
        mBtnOpenMembership = (Button) v.findViewById(R.id.btn_open_membership);
        mBtnCancelMembership = (Button) v.findViewById(R.id.btn_cancel_membership);
        mBtnExpireMembership = (Button) v.findViewById(R.id.btn_expire_membership);
        mTvRenewReminderValue = (TextView) v.findViewById(R.id.tv_renew_reminder_value);

        rgServer = (RadioGroup) v.findViewById(R.id.rg_server);
        mTvFcmTokenValue = (TextView) v.findViewById(R.id.tv_fcm_token_value);
        mPbGcmToken = (ProgressBar) v.findViewById(R.id.pb_gcm_token);

        mCbRatePanelPreviewMode = (CheckBox) v.findViewById(R.id.cb_rate_panel_preview_mode);

        // Each lookup is cast without a null check, so every id must exist in
        // fragment_dev_options, or a later call on the field throws NullPointerException.
        mTvAppLaunchFirstTimeValue = (TextView) v.findViewById(R.id.tv_app_launch_last_time_value);
        mTvAppUsesTodayValue = (TextView) v.findViewById(R.id.tv_app_uses_today_value);
        mTvAppUsesOverallValue = (TextView) v.findViewById(R.id.tv_app_uses_overall_value);
        mTvAppLastCrashTimeValue = (TextView) v.findViewById(R.id.tv_app_last_crash_time_value);
        mTvNeedToWaitAfterCrashValue = (TextView) v.findViewById(R.id.tv_need_to_wait_after_crash_value);
        mTvNewsReadThisSessionValue = (TextView) v.findViewById(R.id.tv_news_read_this_session_value);
        mTvLastTimeRatePanelShownValue = (TextView) v.findViewById(R.id.tv_last_time_panel_shown_value);
        mTvCanShowRatePanelValue = (TextView) v.findViewById(R.id.tv_can_show_rate_panel_value);


    }

    private void setListeners() {
        mCbShowTestAds.setOnCheckedChangeListener(this);
        mCbEnableVersionBar.setOnCheckedChangeListener(this);
        mCbShowServerResponse.setOnCheckedChangeListener(this);
        mCbMakeLogsEnabled.setOnCheckedChangeListener(this);
        mCbShowAdsErrors.setOnCheckedChangeListener(this);
        mCbRatePanelPreviewMode.setOnCheckedChangeListener(this);
        mCbEnableTestCases.setOnCheckedChangeListener(this);

        mBtnSetTokenToNothing.setOnClickListener(this);
        mBtnSendLogs.setOnClickListener(this);
        mBtnForceCrash.setOnClickListener(this);
        mBtnOpenMembership.setOnClickListener(this);
        mBtnCancelMembership.setOnClickListener(this);
        mBtnExpireMembership.setOnClickListener(this);
    }

    private void updateAppEndpoint(int index, String endpoint) {
        // Both values are stored as strings; the index drives the radio restore in
        // onActivityCreated.
        SharedPreference.putData(getActivity(), "PREF_ENDPOINT_INDEX", String.valueOf(index));
        SharedPreference.putData(getActivity(), "PREF_APP_ENDPOINT", String.valueOf(endpoint));
        // Flags the feed to be refreshed after the endpoint switch.
        SharedPreference.putData(getActivity(), SharedPreference.PREF_REFRESH_FEED, "true");

        ((DrawerActivity) getActivity()).updateVersionBar();

        PlayerlineService.getAppConfig(getActivity(), this);
    }

    private void initWithDefaultData() {
        mCbShowTestAds.setChecked(SharedPreference.getBooleanData(getActivity(), SharedPreference.SHOW_TEST_ADS));
        // String flags count as on only when the stored text, trimmed, equals "true"; getData must
        // not return null here, or trim() throws.
        mCbEnableVersionBar.setChecked("true".equals(SharedPreference.getData(getActivity(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY).trim()));

        mCbEnableVersionBar.setChecked("true".equals(SharedPreference.getData(getActivity(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY).trim()));

        mCbShowServerResponse.setChecked("true".equals(SharedPreference.getData(getActivity(), SharedPreference.SHOW_SERVER_RESPONSE).trim()));
        mCbMakeLogsEnabled.setChecked("true".equals(SharedPreference.getData(getActivity(), SharedPreference.SHOW_LOGS).trim()));
        mCbShowAdsErrors.setChecked(SharedPreference.getBooleanData(getActivity(), SharedPreference.SHOW_ADS_ERRORS));
        mCbRatePanelPreviewMode.setChecked(SharedPreference.getBooleanData(getActivity(), SharedPreference.IS_RATE_PANEL_IN_PREVIEW_MODE));
        mCbEnableTestCases.setChecked(SharedPreference.getBooleanData(getActivity(), SharedPreference.IS_TEST_CASES_ENABLED));
    }

    private void setFcmToken(String fcmToken) {
        // fcmToken must not be null, or isEmpty() throws; an empty token leaves the progress bar
        // visible and the label unchanged.
        if (!fcmToken.isEmpty()) {
            mPbGcmToken.setVisibility(View.GONE);

            mTvFcmTokenValue.setVisibility(View.VISIBLE);
            mTvFcmTokenValue.setText(fcmToken);
        }
    }

    private void initRenewReminder(){
        // Shows the next date the membership-expired dialog should appear, as reported by the
        // ProExpiredDialogDisplayChecker singleton.
        mTvRenewReminderValue.setText(ProExpiredDialogDisplayChecker.getInstance(getActivity()).getNextDateDialogShouldBeShown());
    }

    private void initRatePanelData() {
        // Uses the config manager's current RateConfig for the required thresholds; each usage
        // label reads "count of threshold".
        RateConfig rateConfig = ConfigManager.getInstance().getRateConfig();

        // app launch first time value
        long appLaunchLastTimeDiff = SharedPreference.getLongData(getActivity(), SharedPreference.PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE);
        mTvAppLaunchFirstTimeValue.setText(String.valueOf(Utils.getTimeInReadableFormatLeftFromMillis(appLaunchLastTimeDiff)));

        // app uses today value
        int usesToday = SharedPreference.getIntData(getActivity(), SharedPreference.PREF_APP_USES_COUNT_TODAY);
        // Example: 2 uses today with a minimum of 3 shows "2 of 3".
        String appUsesTodayTest = String.valueOf(usesToday) + " " + "of" + " " + rateConfig.getMinPrevSessionsToday();
        mTvAppUsesTodayValue.setText(appUsesTodayTest);

        // app uses overall value
        int usesOverall = SharedPreference.getIntData(getActivity(), SharedPreference.PREF_APP_USES_COUNT_OVERALL);
        String appUsesOverallTest = String.valueOf(usesOverall) + " " + "of" + " " + rateConfig.getMinSessionsAfterNewVersion();
        mTvAppUsesOverallValue.setText(appUsesOverallTest);

        // app last crash data
        long lastCrashDiff = SharedPreference.getLongData(getActivity(), SharedPreference.PREF_DATE_OF_LATEST_CRASH);
        // Whole days in the stored crash value, taken modulo 7. Example: 259,200,000 ms is 3 days,
        // 3 % 7 = 3, so needToWaitAfterCrash is 30 - 3 = 27 and the label shows "27 days".
        int daysToSkipAfterCrash = (int) ((lastCrashDiff / (24 * 60 * 60 * 1000)) % 7);
        // A value of 0 or less shows "Never".
        mTvAppLastCrashTimeValue.setText(lastCrashDiff > 0 ? Utils.getTimeInReadableFormatLeftFromMillis(lastCrashDiff) : "Never");

        int needToWaitAfterCrash = 0;
        // A day count of 0, including whole multiples of 7 days, leaves the wait at 0, so the
        // label shows "-".
        if (daysToSkipAfterCrash > 0) {
            needToWaitAfterCrash = 30 - daysToSkipAfterCrash;
        }

        mTvNeedToWaitAfterCrashValue.setText(needToWaitAfterCrash > 0 ? String.valueOf(needToWaitAfterCrash)
                + " " + "days" : "-");

        // news read this session
        int newsRead = NewsReadCounter.getInstance().getNewsReadCount();
        String newsReadThisSessionValue = String.valueOf(newsRead) + " " + "of" + " " + rateConfig.getMinNewsItemsReadThisSession();
        mTvNewsReadThisSessionValue.setText(newsReadThisSessionValue);

        // last time rate panel shown value
        long ratePanelShownLastTimeDate = SharedPreference.getLongData(getActivity(), SharedPreference.RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS);
        // A stored date of 0 or less means the panel was never shown.
        mTvLastTimeRatePanelShownValue.setText(ratePanelShownLastTimeDate > 0 ? Utils.getTimeInReadableFormatLeftFromMillis(ratePanelShownLastTimeDate)
                : "Never");

        // can show rate panel
        initCanShowRatePanel();
    }

    private void initCanShowRatePanel() {
        // Preview mode reports "Yes" without consulting RatePanelManager.
        boolean canShowRatePanelPreviewMode = SharedPreference.getBooleanData(getActivity(), SharedPreference.IS_RATE_PANEL_IN_PREVIEW_MODE);
        if(canShowRatePanelPreviewMode) {
                mTvCanShowRatePanelValue.setText("Yes. Preview mode");
            } else {
             // A fresh RatePanelManager is built on each call; when canShow() is false its reason
             // string is shown instead of "Yes".
             RatePanelManager ratePanelManager = new RatePanelManager((AppCompatActivity)getActivity());
            mTvCanShowRatePanelValue.setText(ratePanelManager.canShow() ? "Yes" : ratePanelManager.getReasonWhyCanOrCantShowRatePanel());
        }
    }

    @Override
    public void onRetryClicked() {}

}

/*
 * Runs a three-step rating prompt in a bottom sheet, with its texts taken from the rate
 * configuration. The panel starts on an intro question. Yes leads to the rate panel and No to the
 * feedback panel, each shown after a short delay. On those two panels, Yes opens the store listing
 * or the activity's feedback flow and No just hides the sheet, with tracking events logged along
 * the way. canShow uses stored install, crash, usage and last-shown data plus the news read count
 * to decide whether the prompt may appear, and showRatePanel stores the time it appears so later
 * canShow calls can space prompts out.
 */
package com.teldavia.android.utils.managers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.teldavia.android.R;
import com.teldavia.android.model.config.RateConfig;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.view.RatePanelSheetBehavior;
import com.teldavia.android.utils.NewsReadCounter;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class RatePanelManager implements View.OnClickListener {

    private final String TAG = "RatePanelManager";

    public enum RatePanelType {
        RATE_PANEL_INTRO,
        RATE_PANEL_RATE,
        RATE_PANEL_FEEDBACK
    }

    /**
     * Fixed gap in days, not taken from the config, that must pass after a crash recorded for this
     * version before canShow allows the panel.
     */
    public static final int MIN_DAYS_SHOULD_LEFT_AFTER_LAST_CRASH = 30;
    /**
     * Pause between hiding one panel and showing the next one in the intro flow.
     */
    private final long DELAY_BEFORE_NEXT_PANEL_IN_MILLIS = 300; // 0.3 sec.

    private AppCompatActivity mActivity;
    private View mRatePanelView;
    private TextView mTvTitle;
    private Button mBtnYes;
    private Button mBtnNo;

    /**
     * Current step; it decides both the texts shown and what each button does.
     */
    private RatePanelType mRatePanelType;
    private RateConfig mRateConfig;

    private RatePanelSheetBehavior mRatePanelSheetBehavior;

    /**
     * Written only by canShow, and only when one of its checks fails.
     */
    private String mReasonWhyCanOrCantShowRatePanel;

    private PLTrackingHelper mPlTrackingHelper;


    /**
     * Loads only the config and leaves the views, sheet behaviour and tracker null, so only
     * methods that avoid those fields, such as canShow, can be called on an instance built this
     * way.
     */
    public RatePanelManager(AppCompatActivity activity) {
        this.mActivity = activity;
        initFromConfig();
    }

    /**
     * The order matters here. Views are looked up before listeners are attached to them, and the
     * config is loaded before the intro texts are read from it. The sheet starts hidden with
     * dragging turned off, so it changes state only through the show and hide methods.
     */
    public RatePanelManager(AppCompatActivity activity, View ratePanelView) {
        this.mActivity = activity;
        this.mRatePanelView = ratePanelView;
        this.mRatePanelType = RatePanelType.RATE_PANEL_INTRO;
        // The view's layout behaviour must be a RatePanelSheetBehavior or the cast fails.
        // BottomSheetBehavior.from itself throws if the view has no bottom sheet behaviour inside
        // a CoordinatorLayout.
        mRatePanelSheetBehavior = (RatePanelSheetBehavior) BottomSheetBehavior.from(mRatePanelView);
        mRatePanelSheetBehavior.setAllowUserDragging(false);
        mRatePanelSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        findRatePanelViews();
        setListeners();
        initFromConfig();
        initRatePanelViewForSpecificType();

        // Created last, but used only on the click and show paths, which run after construction.
        mPlTrackingHelper = new PLTrackingHelper(mActivity);

    }

    private void findRatePanelViews() {
        mTvTitle = (TextView) mRatePanelView.findViewById(R.id.tv_rate_title);

        mBtnYes = (Button) mRatePanelView.findViewById(R.id.btn_yes);
        mBtnNo = (Button) mRatePanelView.findViewById(R.id.btn_no);
    }

    private void setListeners() {
        mBtnYes.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);
    }

    /**
     * A null config leaves the field unchanged, which in a new instance means null. canShow and
     * the text setup read the field without checking it.
     */
    private void initFromConfig() {
        RateConfig rateConfig = ConfigManager.getInstance().getRateConfig();
        if (rateConfig != null) {
            this.mRateConfig = rateConfig;
        }
    }

    /**
     * Yes on the intro advances the step before hiding the sheet, so the delayed callback draws
     * the rate texts. Yes on the rate step logs an event and then opens the store. Yes on the
     * feedback step logs an event and then hands off to the activity, which must be a
     * BaseActionBarActivity for the cast to succeed.
     */
    private void actionYesForSpecificType() {
        switch (mRatePanelType) {
            case RATE_PANEL_INTRO:
                this.mRatePanelType = RatePanelType.RATE_PANEL_RATE;
                hideRatePanel();
                showPanelWithDelayInMillis(DELAY_BEFORE_NEXT_PANEL_IN_MILLIS);
                break;
            case RATE_PANEL_RATE:

                mPlTrackingHelper.trackEvent("RatePanel > Rate",
                                             "App Rating",
                                             null,
                                             null);

                hideRatePanel();
                openPlayStore();
                break;
            case RATE_PANEL_FEEDBACK:

                mPlTrackingHelper.trackEvent("RatePanel > Feedback",
                                             "App Rating",
                                             null,
                                             null);

                hideRatePanel();
                ((BaseActionBarActivity) mActivity).initSendFeedback(null);
                break;
        }
    }

    /**
     * No on the intro goes to the feedback step through the same hide-then-delayed-show path. No
     * on the other steps logs a cancel event whose label names the step, then hides the sheet. The
     * params map is created on every call but filled only in those two cases.
     */
    private void actionNoForSpecificType() {

        Map<String, String> additionalParamsMap = new HashMap<String, String>();

        switch (mRatePanelType) {
            case RATE_PANEL_INTRO:
                this.mRatePanelType = RatePanelType.RATE_PANEL_FEEDBACK;
                hideRatePanel();
                showPanelWithDelayInMillis(DELAY_BEFORE_NEXT_PANEL_IN_MILLIS);
                break;
            case RATE_PANEL_RATE:
                additionalParamsMap.put("label", "Rate > No");
                mPlTrackingHelper.trackEvent("RatePanel > Cancel",
                        "App Rating",
                                             null,
                                             additionalParamsMap);
                hideRatePanel();
                break;
            case RATE_PANEL_FEEDBACK:
                additionalParamsMap.put("label", "Feedback > No");
                mPlTrackingHelper.trackEvent("RatePanel > Cancel",
                                             "App Rating",
                                             null,
                                             additionalParamsMap);
                hideRatePanel();
                break;
        }
    }

    private void initRatePanelViewForSpecificType() {
        switch (mRatePanelType) {
            case RATE_PANEL_INTRO:
                mTvTitle.setText(mRateConfig.getTextIntroQuestion());

                mBtnYes.setText(mRateConfig.getTxtIntroAnswerY());
                mBtnNo.setText(mRateConfig.getTxtIntroAnswerN());
                break;
            case RATE_PANEL_RATE:
                mTvTitle.setText(mRateConfig.getTxtRateQuestion());

                mBtnYes.setText(mRateConfig.getTxtRateAnswerY());
                mBtnNo.setText(mRateConfig.getTxtRateAnswerN());
                break;
            case RATE_PANEL_FEEDBACK:
                mTvTitle.setText(mRateConfig.getTxtFeedbackQuestion());

                mBtnYes.setText(mRateConfig.getTxtFeedbackAnswerY());
                mBtnNo.setText(mRateConfig.getTxtFeedbackAnswerN());
                break;
        }
    }

    /**
     * Logs its own event with a new tracker, so Yes on the rate step produces two events. The
     * market URI points at this app's package; if no installed app handles it, the exception is
     * logged and nothing else opens.
     */
    private void openPlayStore() {
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(mActivity);
        plTrackingHelper.trackEvent("RatingRateNow",
                                    "App Rating",
                                    null,
                                    null);
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + mActivity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity can handle the market link.", e);
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails returns false after storing
     * and logging its reason. The install/update, session, news and last-shown thresholds come
     * from the config, while the crash gap uses the constant.
     */
    public boolean canShow() {

        int daysLeftSinceInstallOrUpdate = (int) Utils.getDaysLeftFromDate(SharedPreference.getLongData(mActivity, SharedPreference.PREF_TIME_LEFT_SINCE_LAST_INSTALL_OR_UPDATE));
        long dateLastCrash = SharedPreference.getLongData(mActivity, SharedPreference.PREF_DATE_OF_LATEST_CRASH);
        // Both times are converted to whole days since the epoch before subtracting, so the gap
        // counts UTC day boundaries. For example, a crash stored on epoch day 19000 and checked on
        // day 19020 gives 20, which is under 30 and blocks the panel when the crash flag is set.
        long dateLastCrashInDaysFromEpochTime = dateLastCrash / (24 * 60 * 60 * 1000);

        // Whole days between the last crash and today.
        int daysLeftSinceLastCrash = (int) (System.currentTimeMillis() / (24 * 60 * 60 * 1000) - dateLastCrashInDaysFromEpochTime);

        int prevSessionsToday = SharedPreference.getIntData(
                mActivity,
                SharedPreference.PREF_APP_USES_COUNT_TODAY);
        int daysLeftAfterUpdateThreshold = mRateConfig.getMinDaysAfterNewVersion();

        int newsReadCount = NewsReadCounter.getInstance().getNewsReadCount();

        // The crash gap counts only when the stored crash flag reads "true" (in any case) under
        // Boolean.valueOf; a missing value reads as false and skips the check.
        int minDaysSinceLastCrash = MIN_DAYS_SHOULD_LEFT_AFTER_LAST_CRASH;

        if (daysLeftSinceInstallOrUpdate < daysLeftAfterUpdateThreshold) {
            mReasonWhyCanOrCantShowRatePanel = "No. Not enough days left after install/update the app. Days left " + daysLeftSinceInstallOrUpdate + " of " + daysLeftAfterUpdateThreshold;
            Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
            return false;
        } else if (Boolean.valueOf(SharedPreference.getData(mActivity, SharedPreference.PREF_CRASH_HAPPENED_IN_THIS_VERSION))
                && (daysLeftSinceLastCrash < minDaysSinceLastCrash)) {
            mReasonWhyCanOrCantShowRatePanel = "No. Not enough days left after last crash.";
            Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
            return false;
        } else if (prevSessionsToday < mRateConfig.getMinPrevSessionsToday()) {
            mReasonWhyCanOrCantShowRatePanel = "No. Not enough app uses today.";
            Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
            return false;
        } else if (newsReadCount < mRateConfig.getMinNewsItemsReadThisSession()) {
            mReasonWhyCanOrCantShowRatePanel = "No. Not enough news items read. You read " + newsReadCount + " of " + mRateConfig.getMinNewsItemsReadThisSession();
            Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
            return false;
        }

        long ratePanelLastTimeDateInMillis = SharedPreference.getLongData(mActivity, SharedPreference.RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS);
        int daysLeftSinceRatePanelShown = (int) Utils.getDaysLeftFromDate(ratePanelLastTimeDateInMillis);
        // Applies only when a time above zero has been stored. For example, if
        // Utils.getDaysLeftFromDate returns 3 and the config asks for 7, then 3 < 7 blocks the
        // panel.
        if (ratePanelLastTimeDateInMillis > 0 && daysLeftSinceRatePanelShown < mRateConfig.getHaveNotAskedInXDays()) {
            mReasonWhyCanOrCantShowRatePanel = "No. Not enough time left since last time Rate Panel show. After last shown left " + daysLeftSinceRatePanelShown + " days" +
                                                " and need" + mRateConfig.getHaveNotAskedInXDays() + " days.";

            Log.d(TAG, mReasonWhyCanOrCantShowRatePanel);
            return false;
        }

        // A passing call does not update the reason field, so getReasonWhyCanOrCantShowRatePanel
        // still returns the last failure's text, or null if no check has failed.
        Log.d(TAG, "All conditions to show rate panel are met.");
        return true;
    }

    public String getReasonWhyCanOrCantShowRatePanel() {
        return mReasonWhyCanOrCantShowRatePanel;
    }

    /**
     * Records the show time before expanding the sheet, and canShow's last-shown check reads that
     * time. The delayed second panel also goes through here, so it logs another show event and
     * overwrites the stored time.
     */
    public void showRatePanel() {

        mPlTrackingHelper.trackEvent("RatePanel > Show", "App Rating", null, null);

        long mesureShowingTime = System.currentTimeMillis();
        SharedPreference.putLongData(mActivity, SharedPreference.RATE_PANEL_SHOWN_LAST_TIME_DATE_IN_MILLIS, mesureShowingTime);
        mRatePanelSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void hideRatePanel() {
        mRatePanelSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * canShow does not read this flag; acting on it is left to callers.
     */
    public boolean isPreviewModeEnabled() {
        return SharedPreference.getBooleanData(mActivity, SharedPreference.IS_RATE_PANEL_IN_PREVIEW_MODE);
    }

    /**
     * Updates the texts immediately but does not show the sheet.
     */
    public void setRatePanelType(RatePanelType ratePanelType) {
        this.mRatePanelType = ratePanelType;
        initRatePanelViewForSpecificType();

    }

    /**
     * The Handler binds to the calling thread's Looper, which is the main thread that delivered
     * the click. Texts for the new step are applied inside the callback, while the sheet is still
     * hidden, just before it expands.
     */
    private void showPanelWithDelayInMillis(long delayInMillis) {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                initRatePanelViewForSpecificType();
                showRatePanel();
                return true;
            }
        });
        handler.sendEmptyMessageDelayed(0, delayInMillis);
    }

    /**
     * Dispatches by view id; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_no) {
            actionNoForSpecificType();
        } else if (id == R.id.btn_yes) {
            actionYesForSpecificType();
        }
    }
}

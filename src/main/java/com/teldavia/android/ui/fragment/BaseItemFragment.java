/*
 * Drives the shared screen parts of item fragments: a prediction bar with "higher" and "lower"
 * buttons against a predicted line, a native ad block above the comment field, and a comment input
 * with @-mention suggestions. Subclasses bind the widgets first with findPredictionBarViews and
 * findAdsViews. They then pass server data to initPredictionBar, which picks a handler by line
 * status (open, closed, post-game). Button state lives in the protected view fields and in
 * mPredictionManager, which the subclass must assign. The ad methods either fill the banner from a
 * Flurry or MAX native ad or show an error line, and commentInputWatcher relabels the submit
 * controls as the comment text changes.
 */
package com.teldavia.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.flurry.android.ads.FlurryAdNative;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.model.comments.CommentUser;
import com.teldavia.android.model.prediction.LastMemberPrediction;
import com.teldavia.android.model.prediction.Predictions;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.adapter.CommentUsersAdapter;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;
import com.teldavia.android.ui.view.CustomAutoCompleteTextView;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.ads.MaxAdsHelper;
import com.teldavia.android.utils.managers.PredictionManager;

import java.util.ArrayList;

/**
 * Abstract base: subclasses supply getLogTag and a layout that contains every view id looked up
 * below.
 */
public abstract class BaseItemFragment extends PlayerlineBaseFragment implements IPlayerLineView {
    /**
     * Status and direction strings are compared with equals against server fields, so matching is
     * exact and case-sensitive.
     */
    protected static final String PREDICTION_DIRECTION_HIGHER = "higher";
    protected static final String PREDICTION_DIRECTION_LOWER = "lower";
    protected static final String LINE_OPEN = "open";
    protected static final String LINE_CLOSED = "closed";
    protected static final String LINE_POST_GAME = "post-game";
    /**
     * Never assigned in this class; the subclass must set it before predictHigher, predictLower,
     * handleUIAfterPredictionFailed or an open-line initPredictionBar, each of which dereferences
     * it.
     */
    protected PredictionManager mPredictionManager;
    protected LinearLayout mLlPredictHigher;
    protected LinearLayout mLlPredictLower;
    protected LinearLayout mLlPredictionHigherCancel;
    protected LinearLayout mLlPredictionLowerCancel;
    protected LinearLayout mLlPredictedValue;
    protected TextView mTvPredictionHigherText;
    protected TextView mTvPredictionLowerText;
    protected ImageView mIvPredictionHigher;
    protected ImageView mIvPredictionLower;
    protected LinearLayout mLlPredictionBarMain;
    protected TextView mTvPredictValue;
    protected TextView mTvSubmitPrediction;
    protected TextView mTvPredictionBarTitle;
    protected TextView mTvPredictionName;
    protected TextView mTvPredictionStatus;
    protected ProgressBar mPbPrediction;
    protected CustomAutoCompleteTextView mEtPredictionBar;
    protected LinearLayout mLlLowerLineClosed;
    protected LinearLayout mLlHigherLineClosed;
    protected TextView mTvSubmitComment;
    protected TextView mTvPredictionFinalGame;
    /**
     * Starts true and is set false by initPredictionBar for any status other than open; nothing
     * here sets it back to true.
     */
    protected boolean isPredictionAvailable = true;
    /**
     * Set true only by the open-line handler when the member already has a prediction; nothing
     * here clears it.
     */
    protected boolean isPredictionMade;
    /**
     * Set true by both displayFlurryAds and displayMaxAds, including the MAX call with a null ad;
     * never reset here.
     */
    protected boolean isAdsAboveCommentFieldExists = false;
    protected CommentUsersAdapter mCommentUsersAdapter;

    // ADS
    protected LinearLayout mLlAdsBanner;
    protected LinearLayout mLlAdsMainData;
    protected TextView mTvAdsHeadline;
    protected TextView mTvAdsSummary;
    protected TextView mTvAdsCallToAction;
    protected TextView mTvAdsBranding;
    protected ImageView mIvMainLogo;
    protected ImageView mIvBrandingLogo;
    protected TextView mTvFlurryError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Used as the tag for initPredictionBar's debug log.
     */
    protected abstract String getLogTag();

    /**
     * Must run before any other prediction-bar method, since every one of them dereferences these
     * fields; an id missing from the layout leaves its field null.
     */
    protected void findPredictionBarViews(View view) {
        mTvPredictionBarTitle = view.findViewById(R.id.prediction_title_tv);
        mTvPredictValue = view.findViewById(R.id.predict_value_tv);
        mTvPredictionName = view.findViewById(R.id.prediction_name_tv);
        mTvSubmitPrediction = view.findViewById(R.id.submit_prediction_tv);
        mLlPredictHigher = view.findViewById(R.id.prediction_bar_predict_higher_ll);
        mLlPredictLower = view.findViewById(R.id.prediction_bar_predict_lower_ll);
        mLlPredictionHigherCancel = view.findViewById(R.id.prediction_higher_cancel_ll);
        mLlPredictionLowerCancel = view.findViewById(R.id.prediction_lower_cancel_ll);
        mLlPredictedValue = view.findViewById(R.id.prediction_bar_predict_value_ll);
        mTvPredictionHigherText = view.findViewById(R.id.prediction_bar_higher_tv);
        mTvPredictionLowerText = view.findViewById(R.id.prediction_bar_lower_tv);
        mIvPredictionHigher = view.findViewById(R.id.prediction_bar_higher_iv);
        mIvPredictionLower = view.findViewById(R.id.prediction_bar_lower_iv);
        mLlPredictionBarMain = view.findViewById(R.id.prediction_bar_main_ll);
        mTvPredictionStatus = view.findViewById(R.id.prediction_status_tv);
        mPbPrediction = view.findViewById(R.id.prediction_pb);
        mEtPredictionBar = view.findViewById(R.id.et_prediction_bar);
        mTvSubmitComment = view.findViewById(R.id.tv_submit_comment);
        mLlHigherLineClosed = view.findViewById(R.id.prediction_higher_line_closed_ll);
        mLlLowerLineClosed = view.findViewById(R.id.prediction_lower_line_closed_ll);
        mTvPredictionFinalGame = view.findViewById(R.id.prediction_final_game_text_tv);
    }

    /**
     * Must run before any ad method; the same error TextView also carries MoPub errors.
     */
    protected void findAdsViews(View view) {
        mLlAdsBanner = view.findViewById(R.id.ll_ad_container);
        mLlAdsMainData = view.findViewById(R.id.ll_ads_main_data);
        mTvAdsHeadline = view.findViewById(R.id.tv_ads_headline);
        mTvAdsSummary = view.findViewById(R.id.tv_ads_summary);
        mTvAdsCallToAction = view.findViewById(R.id.tv_ads_call_to_action);
        mTvAdsBranding = view.findViewById(R.id.tv_tv_ads_branding_title);
        mIvMainLogo = view.findViewById(R.id.iv_main_ads_image);
        mIvBrandingLogo = view.findViewById(R.id.iv_ads_branding_logo);
        mTvFlurryError = view.findViewById(R.id.tv_flurry_error);
    }

    /**
     * After the manager records the direction, the cancel button is shifted only if the manager
     * reports that the button margin was already added; higher passes true with 10 and lower
     * passes false with 4.
     */
    protected void predictHigher() {
        mPredictionManager.predictHigher();
        if (mPredictionManager.isMarginForLowerHigherBtnAdded()) {
            mPredictionManager.addMarginToCancelBtn(true, 10);
        }
    }

    protected void predictLower() {
        mPredictionManager.predictLower();
        if (mPredictionManager.isMarginForLowerHigherBtnAdded()) {
            mPredictionManager.addMarginToCancelBtn(false, 4);
        }
    }

    /**
     * Undoes a pending choice: the chosen side gets its plain icon and label back, the other
     * side's button reappears and its cancel view hides. If an earlier stored prediction exists,
     * its side's label is rewritten afterwards so the old value stays visible; e.g. direction
     * "higher" with value "24.5" sets the higher label to predicted_higher_then_text + " 24.5".
     */
    protected void cancelPrediction(boolean isHigher, LastMemberPrediction lastMemberPrediction) {
        mTvPredictionStatus.setVisibility(View.GONE);

        if (isHigher) {
            mTvSubmitPrediction.setVisibility(View.GONE);
            mLlPredictLower.setVisibility(View.VISIBLE);
            mLlPredictionLowerCancel.setVisibility(View.GONE);
            mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn);
            mTvPredictionHigherText.setText(getString(R.string.predict_higher_text));
        } else {
            mLlPredictLower.setVisibility(View.VISIBLE);
            mTvSubmitPrediction.setVisibility(View.GONE);
            mLlPredictionLowerCancel.setVisibility(View.GONE);
            mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn);
            mTvPredictionLowerText.setText(getString(R.string.predict_lower_text));

            mLlPredictHigher.setVisibility(View.VISIBLE);
            mLlPredictionHigherCancel.setVisibility(View.GONE);
        }
        if (lastMemberPrediction != null) {
            // Any direction other than exactly "higher" rewrites the lower label; a null direction
            // throws here.
            if (lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER))
                mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " +
                        lastMemberPrediction.value);
            else
                mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " +
                        lastMemberPrediction.value);
        }

    }


    /**
     * Shows an orange status line: the cancel-previous warning, then the old prediction in white,
     * e.g. " " + lower_then_text + " 18". The argument must be non-null; any direction other than
     * "higher" is worded as lower.
     */
    protected void showWarningIfPredictionAlreadyMade(LastMemberPrediction lastMemberPredictions) {
        //If Prediction is already made set warning text for Cancel Prediction

        String predictionValue = lastMemberPredictions.value;
        String predictionDirection = lastMemberPredictions.direction;
        StringBuilder sb = new StringBuilder();

        if (predictionDirection.equals(PREDICTION_DIRECTION_HIGHER)) {
            sb.append(" ").append(getString(R.string.higher_then_text)).append(" ").append(predictionValue);
        } else {
            sb.append(" ").append(getString(R.string.lower_then_text)).append(" ").append(predictionValue);
        }

        Spannable spannable = new SpannableString(sb.toString());
        // The span covers only the appended fragment, so the prefix keeps the orange text colour
        // set below while the old prediction shows in white.
        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvPredictionStatus.setVisibility(View.VISIBLE);
        mTvPredictionStatus.setTextColor(getResources().getColor(R.color.orange));
        mTvPredictionStatus.setText(getString(R.string.submitting_prediction_cancel_prev_text));
        mTvPredictionStatus.append(spannable);
    }

    @SuppressLint("SetTextI18n")
    protected void initPredictionBar(Predictions source, String flags) {
        Log.d(getLogTag(), "initPredictionBar called");

        if (source != null) {
            // Comparing with "".equals treats a null title as non-empty, so the title is made
            // visible in that case too.
            if (!"".equals(source.predictionTitle)) {
                mTvPredictionBarTitle.setVisibility(View.VISIBLE);
            }

            // predictionStatus must be non-null. An open line never gets its title text set here
            // unless flags lacks "D" below.
            if (source.predictionStatus.equals(LINE_OPEN)) {
                handlePredictionBarUIForOpenLine(source);
            } else {
                if (source.predictionStatus.equals(LINE_CLOSED)) {
                    handlePredictionBarUIForClosedLine(source);
                } else if (source.predictionStatus.equals(LINE_POST_GAME)) {
                    handlePredictionBarUIForPostGame(source);
                } else {
                    // An unrecognised status only turns the title orange; the buttons keep
                    // whatever state they had.
                    mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.orange));
                }
                isPredictionAvailable = false;
                mTvPredictionBarTitle.setText(source.predictionTitle);
            }

            // Without a "D" in flags the title is always shown with its text, whatever the status.
            if (!flags.contains("D")) {
                mTvPredictionBarTitle.setVisibility(View.VISIBLE);
                mTvPredictionBarTitle.setText(source.predictionTitle);

            }
        }
    }

    /**
     * Closed line: value and name are shown and both buttons become INVISIBLE rather than GONE, so
     * they still take their space and the row keeps its width.
     */
    private void handlePredictionBarUIForClosedLine(Predictions source) {
        mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.white));
        mTvPredictValue.setText(source.predictionLines.predicted);
        mTvPredictionName.setText(source.predictionLines.name);
        mLlPredictionBarMain.setVisibility(View.VISIBLE);
        mLlPredictedValue.setVisibility(View.VISIBLE);
        mLlPredictionLowerCancel.setVisibility(View.GONE);
        mLlPredictLower.setVisibility(View.INVISIBLE);
        mLlPredictionHigherCancel.setVisibility(View.GONE);
        mLlPredictHigher.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("SetTextI18n")
    private void handlePredictionBarUIForOpenLine(Predictions source) {
        if (source.predictionLines.lastMemberPrediction != null) {
            isPredictionMade = true;
            // Plain string equality, so "24.5" and "24.50" count as different lines and take the
            // re-predict branch.
            if (source.predictionLines.predicted.equals(source.predictionLines.lastMemberPrediction.value)) {
                mLlPredictHigher.setEnabled(false);
                mLlPredictLower.setEnabled(false);
                if (source.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
                    mLlPredictionLowerCancel.setVisibility(View.GONE);
                    mLlPredictLower.setVisibility(View.VISIBLE);
                    mIvPredictionHigher.setImageResource(R.drawable.predicted_higher_icon);
                    mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn_disabled);
                    mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " +
                            source.predictionLines.lastMemberPrediction.value);
                } else if (source.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_LOWER)) {
                    mLlPredictionHigherCancel.setVisibility(View.GONE);
                    mLlPredictHigher.setVisibility(View.VISIBLE);
                    mIvPredictionLower.setImageResource(R.drawable.predicted_lower_icon);
                    mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn_disabled);
                    mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " +
                            source.predictionLines.lastMemberPrediction.value);

                }

            } else {
                // Unlike the branch above, where a direction that is neither "higher" nor "lower"
                // changes no icons, here every non-"higher" direction is shown on the lower side.
                if (source.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
                    mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " +
                            source.predictionLines.lastMemberPrediction.value);
                    mPredictionManager.addMarginTop(false, 6);
                } else {
                    mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " +
                            source.predictionLines.lastMemberPrediction.value);
                    mPredictionManager.addMarginTop(true, 6);
                }
                mPredictionManager.addMarginForPredictedValue(5);
            }
        }
        mTvPredictValue.setText(source.predictionLines.predicted);
        mTvPredictionName.setText(source.predictionLines.name);
        mLlPredictionBarMain.setVisibility(View.VISIBLE);
        try{
            // A line at or below zero disables the lower button and shows its disabled icon, e.g.
            // "0" or "-1.5". Non-numeric text is caught and logged and leaves the buttons as they
            // were. Only NumberFormatException is caught.
            if (Double.valueOf(Double.parseDouble(source.predictionLines.predicted)) <= 0){
                if(mLlPredictLower.isEnabled()){
                    mLlPredictLower.setEnabled(false);
                }
                mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn_disabled);
            }
        }catch(NumberFormatException err){
            err.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void handlePredictionBarUIForPostGame(Predictions source) {
        mLlPredictHigher.setEnabled(false);
        mLlPredictLower.setEnabled(false);
        mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.white));
        mTvPredictValue.setText(source.predictionLines.predicted);
        mTvPredictionName.setText(source.predictionLines.name);
        mLlPredictionBarMain.setVisibility(View.VISIBLE);

        if (source.predictionLines.lastMemberPrediction == null) {
            mLlPredictLower.setVisibility(View.GONE);
            mLlLowerLineClosed.setVisibility(View.VISIBLE);
            mLlPredictHigher.setVisibility(View.GONE);
            mLlHigherLineClosed.setVisibility(View.VISIBLE);

        } else {
            mLlPredictHigher.setEnabled(false);
            mLlPredictLower.setEnabled(false);

            // PredictionManager decides whether the stored value was right against the actual
            // result; the third argument says whether the prediction was the "more" side.
            if (PredictionManager.isPredictionValueAccurate(source.predictionLines.actual,
                    source.predictionLines.lastMemberPrediction.value,
                    "more".equals(source.predictionLines.lastMemberPrediction.direction))) {
                if ("more".equals(source.predictionLines.lastMemberPrediction.direction)) {
                    mLlPredictionLowerCancel.setVisibility(View.GONE);
                    mLlPredictLower.setVisibility(View.GONE);
                    mLlLowerLineClosed.setVisibility(View.VISIBLE);
                    mIvPredictionHigher.setImageResource(R.drawable.predicted_higher_icon);
                    mTvPredictionHigherText.setText(getString(R.string.predicted_higher_correctly) + " " +
                            source.predictionLines.lastMemberPrediction.value);
                } else {
                    mLlPredictionHigherCancel.setVisibility(View.GONE);
                    mLlPredictHigher.setVisibility(View.GONE);
                    mLlHigherLineClosed.setVisibility(View.VISIBLE);
                    mIvPredictionLower.setImageResource(R.drawable.predicted_lower_icon);
                    mTvPredictionLowerText.setText(getString(R.string.predicted_lower_correctly) + " " +
                            source.predictionLines.lastMemberPrediction.value);
                }
            } else {
                if ("more".equals(source.predictionLines.lastMemberPrediction.direction)) {
                    mLlPredictionLowerCancel.setVisibility(View.GONE);
                    mLlPredictLower.setVisibility(View.GONE);
                    mLlLowerLineClosed.setVisibility(View.VISIBLE);
                    // A wrong prediction keeps its side visible but swaps in the gray icon and the
                    // "incorrectly" label.
                    mIvPredictionHigher.setImageResource(R.drawable.prediction_more_gray_icon);
                    mTvPredictionHigherText.setText(getString(R.string.predicted_higher_incorrectly) + " " +
                            source.predictionLines.lastMemberPrediction.value);
                } else {
                    mLlPredictionHigherCancel.setVisibility(View.GONE);
                    mLlPredictHigher.setVisibility(View.GONE);
                    mLlHigherLineClosed.setVisibility(View.VISIBLE);
                    mIvPredictionLower.setImageResource(R.drawable.prediction_less_gray_icon);
                    mTvPredictionLowerText.setText(getString(R.string.predicted_lower_incorrectly) + " " +
                            source.predictionLines.lastMemberPrediction.value);
                }
            }
        }
        // Builds an orange "final_game <name>: " prefix followed by the actual result in white;
        // e.g. name "Points" and actual "27" gives final_game + " Points: 27" with "27" white.
        mTvPredictionFinalGame.setVisibility(View.VISIBLE);
        mTvPredictionFinalGame.setTextColor(getResources().getColor(R.color.orange));
        String str = getString(R.string.final_game) + " " + source.predictionLines.name + ": ";
        Spannable spannable = new SpannableString(source.predictionLines.actual);
        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPredictionFinalGame.setText(str);
        mTvPredictionFinalGame.append(spannable);
    }


    /**
     * Restores the bar after a failed submit: toast, keyboard hidden, submit label and progress
     * hidden, and all four button and cancel views re-enabled. The host activity must be an
     * AppCompatActivity for the cast. The manager direction "up" restores the higher side; any
     * other value restores the lower side.
     */
    protected void handleUIAfterPredictionFailed(String errorMessage) {
        Log.d(TAG, "onPredictionLineFailed");
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        ActivityUtils.hideKeyboard((AppCompatActivity) getActivity());
        mTvSubmitPrediction.setVisibility(View.GONE);
        mPbPrediction.setVisibility(View.GONE);
        mLlPredictLower.setEnabled(true);
        mLlPredictHigher.setEnabled(true);
        mLlPredictionHigherCancel.setEnabled(true);
        mLlPredictionLowerCancel.setEnabled(true);
        if (mPredictionManager.getPredictionDirection().equals("up")) {
            mLlPredictLower.setVisibility(View.VISIBLE);
            mLlPredictionLowerCancel.setVisibility(View.GONE);
            mTvPredictionHigherText.setText(getString(R.string.predict_higher_text));
            mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn);
        } else {
            mLlPredictHigher.setVisibility(View.VISIBLE);
            mLlPredictionHigherCancel.setVisibility(View.GONE);
            mTvPredictionLowerText.setText(getString(R.string.predict_lower_text));
            mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn);
        }
    }

    /**
     * Shows the banner with only the error text. A positive code is reported, e.g. 5 gives "Got
     * error code 5 from Flurry"; zero or a negative code gives the generic not-enough-data
     * message.
     */
    protected void showFlurryAds(int adsErrorCode) {
        mLlAdsBanner.setVisibility(View.VISIBLE);
        mLlAdsMainData.setVisibility(View.GONE);
        mIvMainLogo.setVisibility(View.GONE);
        mTvFlurryError.setVisibility(View.VISIBLE);
        String errorMessage;
        if (adsErrorCode > 0)
            errorMessage = "Got error code " + adsErrorCode + " from Flurry";
        else
            errorMessage = "Not enough data to display the ads.";
        mTvFlurryError.setText(errorMessage);
    }

    /**
     * Reuses the Flurry error TextView, prefixing the message with "MoPub: ".
     */
    protected void showMoPubAdsError(String errorMessage) {
        mLlAdsBanner.setVisibility(View.VISIBLE);
        mLlAdsMainData.setVisibility(View.GONE);
        mIvMainLogo.setVisibility(View.GONE);
        mTvFlurryError.setVisibility(View.VISIBLE);
        errorMessage = "MoPub: " + errorMessage;
        mTvFlurryError.setText(errorMessage);
    }

    /**
     * The whole banner is the tracking view. Each asset is loaded only when present, so a missing
     * asset leaves its view with older content. The main image is made visible only when
     * "secImage" exists and is otherwise left as it was.
     */
    protected void displayFlurryAds(FlurryAdNative flurryAdNative) {
        Log.d(TAG, "displaying ads");
        flurryAdNative.setTrackingView(mLlAdsBanner);

        if (flurryAdNative.getAsset("headline") != null) {
            flurryAdNative.getAsset("headline").loadAssetIntoView(mTvAdsHeadline);
            Log.d(TAG, "headline: " + flurryAdNative.getAsset("headline"));
        }
        if (flurryAdNative.getAsset("summary") != null)
            flurryAdNative.getAsset("summary").loadAssetIntoView(mTvAdsSummary);

        if (flurryAdNative.getAsset("callToAction") != null)
            flurryAdNative.getAsset("callToAction").loadAssetIntoView(mTvAdsCallToAction);

        if (flurryAdNative.getAsset("secImage") != null) {
            mIvMainLogo.setVisibility(View.VISIBLE);
            flurryAdNative.getAsset("secImage").loadAssetIntoView(mIvMainLogo);
        }

        if (flurryAdNative.getAsset("secHqBrandingLogo") != null)
            flurryAdNative.getAsset("secHqBrandingLogo").loadAssetIntoView(mIvBrandingLogo);

        // A one-line headline gives the summary two lines and a two-line headline gives it one.
        // Any other count keeps the earlier limit, including 0, which getLineCount returns before
        // the TextView has been laid out.
        if (mTvAdsHeadline.getLineCount() == 1) {
            mTvAdsSummary.setMaxLines(2);
        } else if (mTvAdsHeadline.getLineCount() == 2) {
            mTvAdsSummary.setMaxLines(1);
        }
        mLlAdsMainData.setVisibility(View.VISIBLE);
        mLlAdsBanner.setVisibility(View.VISIBLE);
        isAdsAboveCommentFieldExists = true;

    }

    /**
     * Builds and renders a MAX native view, then appends it to the banner. When the banner already
     * has three children, index 2 is removed first, so a banner that starts with two children ends
     * with three after every call.
     */
    protected void displayMaxAds(MaxAd nativeAd) {
        if (nativeAd != null && getContext() != null) {
            MaxNativeAdView nativeAdView = MaxAdsHelper.buildMaxNativeAdView(getContext());
            MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(nativeAd.getAdUnitId(), getContext());
            nativeAdLoader.render(nativeAdView, nativeAd);
            if (mLlAdsBanner.getChildCount() == 3)
                mLlAdsBanner.removeViewAt(2);
            mLlAdsBanner.addView(nativeAdView);
        } else {
            Log.d(TAG, "MoPub(MAX) Ad native is null");
        }
        // Runs even when the ad is null or the fragment is detached, so the banner becomes visible
        // without new content in that case.
        mLlAdsMainData.setVisibility(View.GONE);
        mLlAdsBanner.setVisibility(View.VISIBLE);
        isAdsAboveCommentFieldExists = true;
    }

    /**
     * Comment avatars use one placeholder for loading, empty URI and failure, and are cached on
     * disk and in memory. Images are downsampled by powers of two, drawn as circles with the
     * displayer argument 67, and decoded as RGB_565 at two bytes per pixel. new Handler() binds to
     * the calling thread's Looper, so this must run on a thread that has one, such as the main
     * thread.
     */
    protected DisplayImageOptions getDisplayImageOptionsForComments() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer(67))
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Maps a sport code to a placeholder player drawable. Any other code returns 0, which is not a
     * resource id, so callers must check it. A null sport throws, since switch on a null String
     * does.
     */
    protected int getDefaultPlayerImage(String sport) {
        switch (sport) {
            case "NBA":
                return R.drawable.unknown_player_nba;
            case "NFL":
                return R.drawable.unknown_player_nfl;
            case "NHL":
                return R.drawable.unknown_player_nhl;
            case "MLB":
                return R.drawable.unknown_player_mlb;
            default:
                return 0;
        }
    }


    protected void onCommentReplyClicked(String fullName) {

        // Append the mention after any existing input text
        if (!mEtPredictionBar.getText().toString().isEmpty())
            mEtPredictionBar.append(" ");
        mEtPredictionBar.append("@" + fullName + " ");

        mEtPredictionBar.requestFocus();
        ActivityUtils.showKeyboard((AppCompatActivity) getActivity());
    }

    /**
     * Replaces any earlier adapter, so the mention suggestions always reflect the latest list
     * passed in.
     */
    protected void initCommentUsersList(ArrayList<CommentUser> commentUsers) {
        mCommentUsersAdapter = new CommentUsersAdapter(getActivity(), R.layout.comment_user_item, commentUsers);
        mEtPredictionBar.setAdapter(mCommentUsersAdapter);
    }

    /**
     * Acts only once a subclass registers it on a view. It reads mEtPredictionBar rather than the
     * callback argument, and only onTextChanged does any work.
     */
    public TextWatcher commentInputWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Non-empty text hides the status line. If a prediction submit is pending its label
            // switches to the "with comment" text; otherwise the standalone comment submit
            // appears.
            if (!mEtPredictionBar.getText().toString().isEmpty()) {
                mTvPredictionStatus.setVisibility(View.GONE);
                if (mTvSubmitPrediction.getVisibility() == View.VISIBLE) {
                    mTvSubmitPrediction.setText(getString(R.string.submit_prediction_with_comment_tv_text));
                } else {
                    // Below API 23 a field holding only "@" does not show the comment submit; from
                    // API 23 any non-empty text shows it.
                    if (Build.VERSION.SDK_INT < 23)  // Build.VERSION_CODES.M - API 23
                    {
                        if (!mEtPredictionBar.getText().toString().equals("@"))
                            mTvSubmitComment.setVisibility(View.VISIBLE);
                    } else {
                        mTvSubmitComment.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Empty text restores the plain prediction-submit label and always hides the
                // comment submit.
                if (mTvSubmitPrediction.getVisibility() == View.VISIBLE) {
                    mTvSubmitPrediction.setText(getString(R.string.submit_prediction_tv_text));
                }
                mTvSubmitComment.setVisibility(View.GONE);
            }

        }
    };
}

/*
 * Drives the state of a higher/lower prediction widget whose views live in a caller-supplied map
 * keyed by the PredictionUiItemsKeys strings. predictHigher or predictLower records a direction,
 * swaps the opposite button for its cancel button, restyles the chosen one and reveals the submit
 * view. sumbitPrediction then hides the status and submit views and disables all four button
 * layouts. The margin helpers convert dp to pixels with the screen density and write a top margin
 * into a view's existing layout params. The static isPredictionValueAccurate compares a user's
 * value with an over/under value and uses no instance state.
 */
package com.teldavia.android.utils.managers;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavia.android.R;

import java.util.HashMap;

public class PredictionManager {

    /**
     * Keys the caller must use when filling the views map. Each lookup casts the stored object to
     * a specific view type, so a missing key gives null and a NullPointerException on use, and a
     * view of the wrong type gives a ClassCastException.
     */
    public interface PredictionUiItemsKeys {
        String LL_PREDICT_LOWER_KEY = "mLlPredictLower";
        String LL_PREDICT_HIGHER_KEY = "mLlPredictHigher";
        String LL_PREDICTION_HIGHER_CANCEL_KEY = "mLlPredictionHigherCancel";
        String LL_PREDICTION_LOWER_CANCEL_KEY = "mLlPredictionLowerCancel";
        String LL_PREDICTED_VALUE = "mLlPredictedValue";
        String TV_PREDICTION_HIGHER_TEXT_KEY = "mTvPredictionHigherText";
        String TV_PREDICTION_LOWER_TEXT_KEY = "mTvPredictionLowerText";
        String TV_PREDICT_VALUE_KEY = "tvPredictValue";
        String TV_PREDICTION_NAME_KEY = "tvPredictionName";
        String LL_PREDICT_VALUE = "tvPredictionName";
        String ET_PREDICTION_BAR_KEY = "mEtPredictionBar";
        String TV_SUBMIT_COMMENT_KEY = "mTvSubmitComment";
        String TV_SUBMIT_PREDICTION_KEY = "mTvSubmitPrediction";
        String IV_PREDICTION_HIGHER = "mIvPredictionHigher";
        String IV_PREDICTION_LOWER = "mIvPredictionLower";
        String TV_PREDICTION_BAR__TITLE_KEY = "mTvPredictionBarTitle";
        String TV_PREDICTION_STATUS = "mTvPredictionStatus";
    }

    private Context mContext;

    /**
     * Shared by every instance method; it holds views as plain Objects and is only read here,
     * never modified.
     */
    private HashMap<String, Object> mViewsMap;

    /**
     * Set to true by addMarginTop and never reset within this class.
     */
    private boolean isMarginForLowerHigherBtnAdded = false;

    /**
     * Holds "up" or "down" once a predict method has run, and null before that.
     */
    private String mPredictionDirection;

    public PredictionManager(Context context, HashMap<String, Object> viewsMap) {
        this.mContext = context;
        this.mViewsMap = viewsMap;
    }

    /**
     * Marks the prediction as upward. It hides the lower button, shows the lower-slot cancel
     * button in its place, switches the higher label and icon to their predicted forms, and
     * replaces the comment submit view with the prediction submit view. The submit text changes to
     * the with-comment wording only when the comment field is non-empty; otherwise the text it
     * already holds stays.
     */
    public void predictHigher() {
        mPredictionDirection = "up";
        // If a comment is already entered, use the "submit with comment" text.
        if (!((EditText) mViewsMap.get(PredictionUiItemsKeys.ET_PREDICTION_BAR_KEY)).getText().toString().isEmpty()) {
            ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY))
                    .setText(mContext.getString(R.string.submit_prediction_with_comment_tv_text));
        }
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_COMMENT_KEY)).setVisibility(View.GONE);
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY)).setVisibility(View.VISIBLE);
        // Hide predict lower btn.
        ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_LOWER_KEY)).setVisibility(View.GONE);
        // Show cancel predicted lower btn.
        ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_LOWER_CANCEL_KEY)).setVisibility(View.VISIBLE);
        // Change predicted higher text to predicted.
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_HIGHER_TEXT_KEY))
                .setText(mContext.getString(R.string.predicted_higher_text));
        // Change predicted higher image btn to predicted higher.
        ((ImageView) mViewsMap.get(PredictionUiItemsKeys.IV_PREDICTION_HIGHER)).setImageResource(R.drawable.predicted_higher_icon);
    }

    /**
     * Mirror of predictHigher for a downward prediction: it hides the higher button, shows the
     * higher-slot cancel button, and applies the predicted-lower label and the cropped icon. The
     * steps run in a different order than in predictHigher, but each one touches a separate view,
     * so the order does not change the result.
     */
    public void predictLower() {
        mPredictionDirection = "down";
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_COMMENT_KEY)).setVisibility(View.GONE);
        ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_HIGHER_KEY)).setVisibility(View.GONE);
        // If a comment is already entered, use the "submit with comment" text.
        if (!((EditText) mViewsMap.get(PredictionUiItemsKeys.ET_PREDICTION_BAR_KEY)).getText().toString().isEmpty()) {
            ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY))
                    .setText(mContext.getString(R.string.submit_prediction_with_comment_tv_text));
        }
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY)).setVisibility(View.VISIBLE);
        // Show cancel predicted higher btn.
        ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_HIGHER_CANCEL_KEY)).setVisibility(View.VISIBLE);
        // Change predicted lower text to predicted.
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_LOWER_TEXT_KEY))
                .setText(mContext.getString(R.string.predicted_lower_text));
        // Change predicted lower image btn to predicted lower.
        ((ImageView) mViewsMap.get(PredictionUiItemsKeys.IV_PREDICTION_LOWER)).setImageResource(R.drawable.predicted_lower_icon_crop);
    }

    public void cancelPrediction() {
    }

    /**
     * Locks the widget after a submission. setEnabled(false) blocks clicks but leaves the layouts
     * visible, so the chosen button and its cancel counterpart stay on screen. Nothing in this
     * class enables them again.
     */
    public void sumbitPrediction() {
        // Hide prediction warning tv.
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_STATUS)).setVisibility(View.GONE);
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_SUBMIT_PREDICTION_KEY)).setVisibility(View.GONE);
        // Disable predict and cancel buttons.
        ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_HIGHER_KEY)).setEnabled(false);
        ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_LOWER_KEY)).setEnabled(false);
        ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_HIGHER_CANCEL_KEY)).setEnabled(false);
        ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_LOWER_CANCEL_KEY)).setEnabled(false);
    }

    /**
     * Shows the given text in the status view in orange; sumbitPrediction hides this view again.
     */
    public void showPredictionBarWarning(String text) {
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_STATUS)).setVisibility(View.VISIBLE);
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_STATUS))
                .setTextColor(mContext.getResources().getColor(R.color.orange));
        ((TextView) mViewsMap.get(PredictionUiItemsKeys.TV_PREDICTION_STATUS)).setText(text);
    }

    /**
     * The flag picks the target: true takes the predict-lower layout, false the predict-higher
     * one. The left, right and bottom margins are set to zero along with the new top margin.
     */
    public void addMarginTop(boolean lowerOrHigherBtnGiven, int marginInDp) {
        LinearLayout.LayoutParams params = null;
        if (lowerOrHigherBtnGiven) {
            params = (LinearLayout.LayoutParams) ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_LOWER_KEY)).getLayoutParams();
        } else {
            params = (LinearLayout.LayoutParams) ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICT_HIGHER_KEY)).getLayoutParams();
        }
        // The flag is set before the margin is written, and it becomes true whichever layout was
        // chosen.
        isMarginForLowerHigherBtnAdded = true;
        // Convert dp to real pixels according to current screen density.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale.
        int marginInPixels = (int) (marginInDp * scale);
        // Changes the params object the view already holds and makes no layout request, so the new
        // margin appears when the view is next laid out.
        params.setMargins(0, marginInPixels, 0, 0);
    }

    /**
     * Does the same dp-to-pixel conversion and top-margin write as addMarginTop, but on the
     * predicted-value layout and without setting the margin flag.
     */
    public void addMarginForPredictedValue(int marginInDp) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTED_VALUE)).getLayoutParams();
        // Convert dp to real pixels according to current screen density.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale.
        int marginInPixels = (int) (marginInDp * scale);
        params.setMargins(0, marginInPixels, 0, 0);
    }

    /**
     * true targets the lower-slot cancel layout, which predictHigher reveals; false targets the
     * higher-slot cancel layout, which predictLower reveals.
     */
    public void addMarginToCancelBtn(boolean lowerOrHigherBtnGiven, int marginInDp) {
        LinearLayout.LayoutParams params = null;
        if (lowerOrHigherBtnGiven) {
            params = (LinearLayout.LayoutParams) ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_LOWER_CANCEL_KEY)).getLayoutParams();
        } else {
            params = (LinearLayout.LayoutParams) ((LinearLayout) mViewsMap.get(PredictionUiItemsKeys.LL_PREDICTION_HIGHER_CANCEL_KEY)).getLayoutParams();
        }
        // Convert dp to real pixels according to current screen density.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale.
        int marginInPixels = (int) (marginInDp * scale);
        params.setMargins(0, marginInPixels, 0, 0);
    }

    public boolean isMarginForLowerHigherBtnAdded() {
        return isMarginForLowerHigherBtnAdded;
    }

    public String getPredictionDirection() {
        return mPredictionDirection;
    }

    /**
     * Checks a user's value against an over/under line. Both strings must be non-empty and parse
     * as doubles, otherwise the result is false and a parse failure is only printed. For the lower
     * button the user value must be at or below the line, and for the higher button at or above
     * it, so equal values count as accurate either way. Example: line "1.25" and user "1.20" give
     * 1.20 <= 1.25, which is true with isLowerBtn true and false with isLowerBtn false.
     */
    public static boolean isPredictionValueAccurate(String overUnderValue, String userPredictionValue, boolean isLowerBtn){
        boolean isAccurate = false;
        if(!"".equals(userPredictionValue) && !"".equals(overUnderValue)){
            try {
                if(isLowerBtn) {
                    isAccurate = Double.parseDouble(userPredictionValue) <= Double.parseDouble(overUnderValue);
                }else{
                    isAccurate = Double.parseDouble(userPredictionValue) >= Double.parseDouble(overUnderValue);
                }
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }
       return isAccurate;
    }

}

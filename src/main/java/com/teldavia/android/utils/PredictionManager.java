/*
 * Offers a single shared instance that changes prediction widgets, which it receives in a map
 * keyed by field-name strings. predictHigher reads the comment field and switches the submit label
 * if a comment has been typed. It then hides the submit-comment and predict-lower views, shows
 * submit and cancel, and sets the higher option's text and icon. Every key it reads must map to a
 * view of the type it is cast to.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavia.android.R;

import java.util.HashMap;

// Singleton class to help with on UI /Data Prediction events.
public class PredictionManager {

    /**
     * Created during class initialization, so getInstance always returns this same object.
     */
    private static final PredictionManager sPredictionsManager = new PredictionManager();

    public static PredictionManager getInstance() {
        return sPredictionsManager;
    }

    private PredictionManager() {}

    /**
     * Needs a Context to resolve string resources; adapterProps must hold all eight keys read
     * below.
     */
    public void predictHigher(Context context, HashMap<String,Object> adapterProps) {

        EditText comment = (EditText) adapterProps.get("mEtPredictionBar");
        // The submit label changes only when the comment is non-empty; otherwise it keeps its
        // current text.
        if (!comment.getText().toString().isEmpty())
            ((TextView) adapterProps.get("mTvSubmitPrediction")).setText(context.getString(R.string.submit_prediction_with_comment_tv_text));

        ((TextView) adapterProps.get("mTvSubmitComment")).setVisibility(View.GONE);
        ((TextView) adapterProps.get("mTvSubmitPrediction")).setVisibility(View.VISIBLE);
        ((LinearLayout) adapterProps.get("mLlPredictLower")).setVisibility(View.GONE);
        ((LinearLayout) adapterProps.get("mLlPredictionLowerCancel")).setVisibility(View.VISIBLE);
        ((TextView) adapterProps.get("mTvPredictionHigherText")).setText(context.getString(R.string.predicted_higher_text));

        ((ImageView) adapterProps.get("mIvPredictionHigher")).setImageResource(R.drawable.predicted_higher_icon);
    }

    public void predictLower() {

    }

    public void sumbitPrediction() {

    }

    public void cancelPrediction() {

    }


}

/*
 * Drives a floating label over an EditText: when the field's text is blank the label slides up and
 * is removed and the EditText fills the row, centered; when text first appears the label slides
 * back in and the EditText wraps its content. Two fields remember the last field seen blank, so
 * one instance can serve several inputs and the slide-in plays once per blank-to-filled change of
 * that same field.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavia.android.R;

public class AnimatedEditTextUtils {
    /**
     * Set each time any field is seen blank, and cleared once that field is seen filled.
     */
    private boolean mWasFocusedEtEmpty = true;
    private UserInputFields mPrevFocusedInputField;
    private Context mContext;

    public AnimatedEditTextUtils(Context context) {
        mContext = context;
    }

    public void handleEmptyField(LinearLayout.LayoutParams params, EditText editText, TextView textView) {
        textView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_up));
        textView.setVisibility(View.GONE);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.leftMargin = Utils.dpToPx(10);
        editText.setLayoutParams(params);
    }

    private void handleFilledField(LinearLayout.LayoutParams params, EditText editText, TextView textView) {
        textView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_top));
        textView.setVisibility(View.VISIBLE);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.leftMargin = Utils.dpToPx(10);
        editText.setLayoutParams(params);
    }

    public void applyShowHideLogic(EditText editText, TextView textView, UserInputFields userInputFields) {
        // Fresh params on each call, so the CENTER_VERTICAL gravity set for a blank field does not
        // carry over once the field fills.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Trimming makes whitespace-only text count as blank.
        if (editText.getText().toString().trim().isEmpty()) {
            handleEmptyField(params, editText, textView);
            mWasFocusedEtEmpty = true;
            mPrevFocusedInputField = userInputFields;
        } else {
            // Example: field A blank sets the flag and remembers A; typing in A then plays the
            // slide-in once and clears the flag, so later keystrokes leave the label alone. If
            // field B fills while A is remembered, nothing happens.
            if (mWasFocusedEtEmpty && userInputFields == mPrevFocusedInputField) {
                handleFilledField(params, editText, textView);
                mWasFocusedEtEmpty = false;
            }
        }
    }

    public LinearLayout.LayoutParams getDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

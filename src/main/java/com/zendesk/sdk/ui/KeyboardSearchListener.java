package com.zendesk.sdk.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendesk.sdk.logger.Logger;

/**
 * Will add a {@link android.widget.TextView.OnEditorActionListener} and a {@link android.view.View.OnKeyListener}
 * to a TextView instance, to capture search input from a software keyboard (Enter) or a hardware one (Enter/Return).
 * This class will execute {@link com.zendesk.sdk.ui.KeyboardSearchListener.Searchable#onSearchRequested(String)}
 * event if a search has been executed, and {@link com.zendesk.sdk.ui.KeyboardSearchListener.Searchable#onSearchCleared()}
 * if the TextView content is empty.
 */
public class KeyboardSearchListener implements TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener {
    private static final String LOG_TAG = KeyboardSearchListener.class.getSimpleName();

    private final TextView mTextView;

    private final Searchable mSearchable;

    /**
     * The key and editor-action listeners replace any already set on the TextView. The text
     * watcher is added alongside existing ones.
     */
    public KeyboardSearchListener(TextView textView, Searchable searchable) {
        mTextView = textView;
        mSearchable = searchable;

        //Set the different listeners for different search actions
        mTextView.setOnKeyListener(this);
        mTextView.setOnEditorActionListener(this);
        mTextView.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This fires on any change that leaves the text empty, including a programmatic
        // setText(""). Deleting characters only fires it once the field is empty.
        if (s != null && s.length()==0 && mSearchable != null) {
            Logger.d(LOG_TAG, "No text entered, will trigger onSearchCleared");
            mSearchable.onSearchCleared();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search IME action is consumed. Returning false for other actions leaves them to
        // the TextView's default handling.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            // Empty text is still sent to onSearchRequested, as an empty string.
            final String currentText = mTextView.getText().toString();
            Logger.d(LOG_TAG, "Software keyboard triggered search");

            if (mSearchable != null) {
                Logger.d(LOG_TAG, "Search requested for: " + currentText);
                mSearchable.onSearchRequested(currentText);
            }

            // The action is consumed even when no Searchable is set.
            return true;
        }
        return false;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN triggers a search, so the matching ACTION_UP does not fire a second
        // one. That up event is returned as unhandled.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
                final String currentText = mTextView.getText().toString();
                Logger.d(LOG_TAG, "Hardware keyboard triggered search");

                if (mSearchable != null) {
                    mSearchable.onSearchRequested(currentText);
                }

                return true;
            }
        }
        return false;
    }


    /**
     * A small inner listener to broadcast out events for searching and clearing
     */
    public interface Searchable {
        void onSearchRequested(String searchText);
        void onSearchCleared();
    }
}

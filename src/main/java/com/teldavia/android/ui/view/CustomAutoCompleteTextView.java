package com.teldavia.android.ui.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Comment field that suggests commenters for the "@" mention being typed: the suggestions are
 * filtered on the word after the "@" at the cursor, and picking one replaces that word with the
 * username. Text without a mention at the cursor shows no suggestions.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return getMentionStart() >= 0;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text.subSequence(getMentionStart() + 1, getSelectionEnd()), keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        getText().replace(getMentionStart() + 1, getSelectionEnd(), text + " ");
    }

    /**
     * Index of the "@" that starts the word ending at the cursor, or -1 when that word is no
     * mention. For "hi @jo|" it is 3.
     */
    private int getMentionStart() {
        Editable text = getText();
        for (int i = getSelectionEnd() - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == '@') {
                return i;
            }
            if (Character.isWhitespace(c)) {
                return -1;
            }
        }
        return -1;
    }
}

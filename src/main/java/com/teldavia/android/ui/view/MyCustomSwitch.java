package com.teldavia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Switch whose state can also be set from code without calling its change listener, so only the
 * user's own taps reach the listener.
 */
public class MyCustomSwitch extends SwitchCompat {

    private OnCheckedChangeListener mListener;

    public MyCustomSwitch(Context context) {
        super(context);
    }

    public MyCustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * With notify false the listener is detached while the state changes, so it is not called.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (!notify) {
            super.setOnCheckedChangeListener(null);
        }
        setChecked(checked);
        if (!notify) {
            super.setOnCheckedChangeListener(mListener);
        }
    }
}

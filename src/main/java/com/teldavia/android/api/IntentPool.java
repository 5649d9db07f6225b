package com.teldavia.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayDeque;

/**
 * Reuses request intents. get hands out a pooled intent (or a new one) aimed at the given class,
 * with no extras; put keeps a released intent unless the pool already holds capacity of them.
 */
public class IntentPool {

    private final int mCapacity;
    private final ArrayDeque<Intent> mIntents = new ArrayDeque<>();

    public IntentPool(int capacity) {
        mCapacity = capacity;
    }

    public Intent get(Context context, Class<?> cls) {
        Intent intent = mIntents.poll();
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, cls);
        intent.replaceExtras((Bundle) null);
        return intent;
    }

    public void put(Intent intent) {
        if (mIntents.size() < mCapacity && !mIntents.contains(intent)) {
            mIntents.push(intent);
        }
    }
}

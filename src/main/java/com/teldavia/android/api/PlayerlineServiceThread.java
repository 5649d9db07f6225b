package com.teldavia.android.api;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * PlayerlineService's worker: intents given to put are processed one at a time, in order, on this
 * thread. quit() drops the intents still waiting; once the thread has ended, onServiceThreadEnd is
 * called through the handler passed in (the service's main-looper handler).
 */
public class PlayerlineServiceThread extends HandlerThread {

    public interface IntentProcessor {
        void processIntent(Intent intent);

        void onServiceThreadEnd();
    }

    private final Handler mResultHandler;
    private final IntentProcessor mProcessor;
    private Handler mWorkHandler;

    public PlayerlineServiceThread(String name, Handler resultHandler, IntentProcessor processor) {
        super(name);
        mResultHandler = resultHandler;
        mProcessor = processor;
    }

    public synchronized void put(final Intent intent) {
        if (mWorkHandler == null) {
            mWorkHandler = new Handler(getLooper());
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mProcessor.processIntent(intent);
            }
        });
    }

    @Override
    public void run() {
        super.run();
        mResultHandler.post(new Runnable() {
            @Override
            public void run() {
                mProcessor.onServiceThreadEnd();
            }
        });
    }
}

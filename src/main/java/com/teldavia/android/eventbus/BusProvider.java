package com.teldavia.android.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.google.common.eventbus.EventBus;

/**
 * The app's one event bus. Subscribers always run on the main thread: a post from another thread
 * is handed to the main looper and delivered there.
 */
public final class BusProvider {

    private static final EventBus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static EventBus getInstance() {
        return BUS;
    }

    private static class MainThreadBus extends EventBus {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}

/*
 * Counts the app's started activities through lifecycle callbacks registered once on the
 * Application. When the count goes from 0 to 1, each listener gets onBecameForeground, and when it
 * falls back to 0, each gets onBecameBackground. Moving from one activity to another does not fire
 * either event, because the new activity starts before the old one stops.
 */
package com.teldavia.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the app as a whole comes to the foreground (its first started activity)
 * and goes to the background (its last started activity stops).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground sInstance;

    private final List<Listener> mListeners = new ArrayList<>();
    private int mStartedActivities;

    /**
     * The first call creates and registers the single instance; later calls return that instance
     * and ignore the application they pass.
     */
    public static Foreground get(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    /**
     * Listeners are never removed, and a listener added twice is called twice.
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the activity that starts from zero
        // notifies.
        if (mStartedActivities++ == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement compares the new count, so the event fires when the last started
        // activity stops.
        if (--mStartedActivities == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

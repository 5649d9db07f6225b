package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

/**
 * Stand-in for the Google Analytics EasyTracker TrackedActivity: not the real library, which is no
 * longer served. No network: an Activity that tracks nothing.
 */
public class TrackedActivity extends Activity {
}

package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Stand-in for AdWords conversion tracking: not the real library, which is no longer served. No
 * network: usage reporting is switched on and nothing is ever reported.
 */
public class AdWordsAutomatedUsageReporter {

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
    }
}

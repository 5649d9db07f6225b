package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK: not the real library, whose pinned dependencies are not served.
 * Initializing does nothing but report that it is done.
 */
public class AppLovinSdk {

    private static AppLovinSdk sInstance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public void setMediationProvider(String mediationProvider) {
    }
}

package com.flurry.android;

/**
 * Stand-in for Flurry's ad settings: not the real library. No ad is ever served, test ads or not,
 * so the setting changes nothing.
 */
public class FlurryAds {

    public static void enableTestAds(boolean enabled) {
    }
}

package com.flurry.android.ads;

/**
 * Stand-in for Flurry's ad error kinds: not the real library.
 */
public enum FlurryAdErrorType {
    FETCH
}

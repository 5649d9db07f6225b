package com.teldavia.android.utils.ads;

/**
 * INTERNAL ads are positioned by AdManager but never loaded by AdsLoadManager.
 */
public enum AdsType {
    FLURRY,
    MOPUB,
    INTERNAL    //TODO: it there better something like NONE ??? find out
}

/*
 * Holds one loaded ad of either SDK's type for AdsLoadedCallback.
 */
package com.teldavia.android.utils.ads;

public class Ads<T> {

    private T ads;

    public Ads(T ads){
        this.ads = ads;
    }

    public T getAds() {
        return ads;
    }
}

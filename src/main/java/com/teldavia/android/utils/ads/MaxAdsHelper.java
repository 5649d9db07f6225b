package com.teldavia.android.utils.ads;

import android.content.Context;

import com.applovin.mediation.nativeAds.MaxNativeAdView;

public class MaxAdsHelper {

    /**
     * A new, empty native ad view for each call; MaxNativeAdLoader.render fills it with a loaded
     * ad before the caller adds it to its ad container.
     */
    public static MaxNativeAdView buildMaxNativeAdView(Context context) {
        return new MaxNativeAdView(context);
    }
}

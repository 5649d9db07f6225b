/*
 * Holds Flurry native asset names and decides whether a fetched Flurry native ad can be shown.
 */
package com.teldavia.android.utils.ads;

import com.flurry.android.ads.FlurryAdNative;

public class FLurryAdsHelper {

    private static final String TAG = "FLurryAdsHelper";

    public static final String ADS_ASSET_HEADLINE          = "headline";
    public static final String ADS_ASSET_SUMMARY           = "summary";
    public static final String ADS_ASSET_MAIN_IMAGE        = "secImage";
    public static final String ADS_ASSET_CALL_TO_ACTION    = "callToAction";
    public static final String ADS_ASSET_BRANDING_IMAGE    = "secHqBrandingLogo";


    /**
     * True only when the ad has at least one asset and a headline asset; other assets are not
     * checked here.
     */
    public static boolean isAdsAvailableToDisplay(FlurryAdNative adNativeView) {
        boolean isAvailable = true;
        if (adNativeView.getAssetList().size() > 0 && adNativeView.getAsset(ADS_ASSET_HEADLINE) != null) {
            isAvailable = true;
        } else {
            isAvailable = false;
        }

        return isAvailable;
    }
}

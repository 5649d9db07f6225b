/*
 * Callback delivering a loaded Ads object together with its ad type and position.
 */
package com.teldavia.android.utils.ads.callback;

import com.teldavia.android.utils.ads.Ads;
import com.teldavia.android.utils.ads.AdsType;

public interface AdsLoadedCallback {

    void onAdsLoaded(Ads ads, AdsType adsType, int position);
}

/*
 * Callback reporting a failed ad load with its type, error code, message and position.
 */
package com.teldavia.android.utils.ads.callback;

import com.teldavia.android.utils.ads.AdsType;

public interface AdsLoadFailedCallback {
    void onAdsLoadFailed(AdsType adsType, int errorCode, String error, int position);
}

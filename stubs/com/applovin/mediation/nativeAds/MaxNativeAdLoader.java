package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin MAX's native ad loader: not the real library, and no network. A load
 * answers as the ad network does when it has nothing to serve: onNativeAdLoadFailed with code 204
 * (no fill), posted to the main thread as a real load reports later.
 */
public class MaxNativeAdLoader {

    private static final int NO_FILL = 204;

    private final String mAdUnitId;
    private MaxNativeAdListener mListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        mAdUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNativeAdLoadFailed(mAdUnitId, new MaxError() {
                        @Override
                        public int getCode() {
                            return NO_FILL;
                        }

                        @Override
                        public String getMessage() {
                            return "No fill";
                        }

                        @Override
                        public String getMediatedNetworkErrorMessage() {
                            return "";
                        }
                    });
                }
            }
        });
    }

    public void render(MaxNativeAdView nativeAdView, MaxAd ad) {
    }
}

package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a Flurry native ad: not the real library, and no network. A fetch answers as the
 * ad server does when it has nothing to serve: the listener's onError with FETCH and code 20
 * (unfilled), posted to the main thread as a real fetch reports later.
 */
public class FlurryAdNative {

    private static final int ERROR_UNFILLED = 20;

    private final String mAdSpace;
    private FlurryAdNativeListener mListener;

    public FlurryAdNative(Context context, String adSpace) {
        mAdSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        mListener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, ERROR_UNFILLED);
                }
            }
        });
    }

    public void setTrackingView(View view) {
    }

    public FlurryAdNativeAsset getAsset(String name) {
        return null;
    }

    public List<FlurryAdNativeAsset> getAssetList() {
        return Collections.emptyList();
    }
}

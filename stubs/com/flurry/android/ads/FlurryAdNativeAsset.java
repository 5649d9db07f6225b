package com.flurry.android.ads;

import android.view.View;

/**
 * Stand-in for one asset of a Flurry native ad: not the real library. The stand-in ad never has
 * assets, so none is ever made.
 */
public class FlurryAdNativeAsset {

    public void loadAssetIntoView(View view) {
    }
}

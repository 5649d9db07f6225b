package com.teldavia.android.ui.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder class that consist of the UI elements that are available in each {@code AdsItem}
 */
public class AdsItemHolder {
    /**
     * Public view references for one ads row. Each stays null until a caller assigns it from an
     * inflated row.
     */
    public LinearLayout mLlAdsMainData;
    public LinearLayout mLlAdsBanner;
    public ImageView mIvMainLogo;
    public TextView mTvAdsHeadline;
    public TextView mTvAdsSummary;
    public TextView mTvAdsCallToAction;
    public TextView mTvAdsBranding;
    public ImageView mIvBrandingLogo;
    public TextView mTvFlurryError;
}

/*
 * Extends the news entry with the per-row state a news list needs: an optional prediction, plus a
 * native ad from Flurry or AppLovin MAX with flags that choose which kind to show and slots for
 * load errors. Its getters and setters only store and return values; they do not decide which flag
 * is set.
 */
package com.teldavia.android.model;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.flurry.android.ads.FlurryAdNative;
import com.teldavia.android.model.prediction.NewsItemPrediction;
import com.teldavia.android.utils.ads.PLAdsItem;

public class NewsListItem extends NewsItem{
    private NewsItemPrediction prediction = null;
    private FlurryAdNative adNative = null;
    private MaxNativeAdView maxNativeAdView = null;
    private MaxAd maxAd = null;
    private String maxNativeAdError = null;
    /**
     * Stays 0 until setFlurryAdErrorCode stores a code.
     */
    private int adErrorCode = 0;
    private boolean showFlurryAd = false;
    private boolean showInternalAds = false;
    private boolean showMaxAd = false;
    private PLAdsItem plAdsItem = null;

    public NewsListItem() {
        super();
    }

    /**
     * Overrides the parent pair with a separate field, so calls through a NewsListItem never touch
     * NewsItem's mPlAdsItem.
     */
    @Override
    public PLAdsItem getPlAdsItem() {
        return plAdsItem;
    }

    @Override
    public void setPlAdsItem(PLAdsItem plAdsItem) {
        this.plAdsItem = plAdsItem;
    }

    public boolean isShowFlurryAd() {
        return showFlurryAd;
    }

    public boolean showInternalAds() {
        return showInternalAds;
    }

    public void setFlurryAdNative(FlurryAdNative adNative) {
        this.adNative = adNative;
    }

    public FlurryAdNative getFlurryAdNative() {
        return adNative;
    }

    public void setFlurryAdErrorCode(int adErrorCode) {
        this.adErrorCode = adErrorCode;
    }

    public int getFlurryAdErrorCode() {
        return adErrorCode;
    }

    public void setShowFlurryAd(boolean showFlurryAd) {
        this.showFlurryAd = showFlurryAd;
    }

    public void setShowInternalAds(boolean showInternalAds) {
        this.showInternalAds = showInternalAds;
    }

    public void setPrediction(NewsItemPrediction prediction) {
        this.prediction = prediction;
    }

    public NewsItemPrediction getNewsItemPrediction() {
        return prediction;
    }

    public MaxAd getMaxAd() {
        return maxAd;
    }

    public void setMaxAd(MaxAd maxAd) {
        this.maxAd = maxAd;
    }

    public String getMaxNativeAdError() {
        return maxNativeAdError;
    }

    public void setMaxNativeAdError(String maxNativeAdError) {
        this.maxNativeAdError = maxNativeAdError;
    }

    public void setShowMaxAd(boolean showMaxAd) {
        this.showMaxAd = showMaxAd;
    }

    public boolean isShowMaxAd() {
        return showMaxAd;
    }

    /**
     * Equality uses only the numeric Id, so two rows parsed from separate responses with the same
     * id compare equal. ArrayList lookups such as contains or indexOf therefore match them,
     * whatever their ad or prediction state.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof NewsListItem) && (((NewsListItem) o).Id == this.Id);
    }
}

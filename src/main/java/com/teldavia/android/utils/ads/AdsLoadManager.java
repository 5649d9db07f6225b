/*
 * Starts native ad loads for list slots and reports each result, tagged with its slot index,
 * through the loaded and failed callbacks. loadAdsForIndex creates one Flurry native ad or one
 * AppLovin MAX native loader per request. It records that object in mAdsItems with the index, so
 * the asynchronous callbacks can look the index up from the object they receive. The class is
 * itself the Flurry listener, while each MAX loader gets its own anonymous listener. The ad space
 * string selects the Flurry ad space or the MAX ad unit.
 */
package com.teldavia.android.utils.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.teldavia.android.R;
import com.teldavia.android.utils.ads.callback.AdsLoadFailedCallback;
import com.teldavia.android.utils.ads.callback.AdsLoadedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsLoadManager implements FlurryAdNativeListener {

    private final String TAG = "AdsLoadManager";

    private Context mContext;
    private AdsLoadedCallback mAdsLoadedCallback;
    private AdsLoadFailedCallback mAdsLoadFailedCallback;
    private List<Integer> mMoPubQueueToLoad = new ArrayList<Integer>();   //TODO: do we need it here? find out

    //TODO: WeakHashMap
    private Map<Object, Integer> mAdsItems = new HashMap<>();
    /**
     * Read at each load, so setAdSpace only affects requests made after it.
     */
    private String mAdSpace;

    public AdsLoadManager(Context context, String adSpace,
                          AdsLoadedCallback adsLoadedCallback, AdsLoadFailedCallback adsLoadFailedCallback) {
        this.mContext = context;
        this.mAdsLoadedCallback = adsLoadedCallback;
        this.mAdsLoadFailedCallback = adsLoadFailedCallback;
        this.mAdSpace = adSpace;
    }

    /**
     * Flurry events other than fetch and error need no handling here.
     */
    @Override
    public void onAppExit(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onClicked(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onCloseFullscreen(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onCollapsed(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onError(FlurryAdNative adObject, FlurryAdErrorType adError, int errorCode) {
        // The index comes from the entry put in loadAdsForIndex. Flurry errors carry no message,
        // so null is passed to the callback.
        int index = mAdsItems.get(adObject);
        Log.d(TAG, "Ads fetching failed with index " + index + " and errorCode " + errorCode);
        mAdsLoadFailedCallback.onAdsLoadFailed(AdsType.FLURRY, errorCode, null, index);
    }

    @Override
    public void onExpanded(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onFetched(FlurryAdNative adObject) {
        // Wrapping the fetched object gives the loaded callback the same Ads type as on the MAX
        // path.
        int index = mAdsItems.get(adObject);
        Log.d(TAG, "Ads fetched with index " + index);
        mAdsLoadedCallback.onAdsLoaded(new Ads<FlurryAdNative>(adObject), AdsType.FLURRY, index);
    }

    @Override
    public void onImpressionLogged(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onShowFullscreen(FlurryAdNative flurryAdNative) {

    }


    /**
     * Each call issues one request, and index comes back unchanged in the matching callback. An
     * INTERNAL type starts nothing, and adsType must be non-null because its name is logged first.
     */
    public void loadAdsForIndex(final int index, AdsType adsType, boolean loadMPAdFirst) {
        Log.d(TAG, "start loading " + adsType.name()
                + " ads for " + index + " index");
        if (adsType == AdsType.FLURRY) {
            FlurryAdNative flurryAdNative = new FlurryAdNative(mContext, mAdSpace);
            flurryAdNative.setListener(this);
            flurryAdNative.fetchAd();
            // Keyed by the ad object, so onFetched and onError can recover this index from the
            // object Flurry hands back.
            mAdsItems.put(flurryAdNative, index);
        } else if (adsType == AdsType.MOPUB) {
            String adUnitId;
            // Each known ad space maps to its own MAX ad unit from string resources, and any other
            // space gets an empty unit id. mAdSpace must be non-null for this switch.
            switch (mAdSpace) {
                case "under-player-profile_native":
                    adUnitId = mContext.getString(R.string.max_native_unit_id_profile);
                    break;

                case "news-list_native":
                    adUnitId = mContext.getString(R.string.max_native_unit_id_news);
                    break;

                case "under-news-item_native":
                    adUnitId = mContext.getString(R.string.max_native_unit_id_news_item);
                    break;

                case "comment-list_native":
                    adUnitId = mContext.getString(R.string.max_native_unit_id_comments);
                    break;

                default:
                    adUnitId = "";
                    break;
            }
            final MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(adUnitId, mContext);
            // Recorded before the listener is set and loading starts, so the index is present
            // whenever a callback runs.
            mAdsItems.put(nativeAdLoader, index);

            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    // Removing the entry both returns the index and drops the loader from the map
                    // once it has reported.
                    int adsIndex = mAdsItems.remove(nativeAdLoader);
                    mAdsLoadedCallback.onAdsLoaded(new Ads<MaxAd>(ad), AdsType.MOPUB, adsIndex);
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    Log.w(TAG, "onNativeAdLoadFailed: " + error.getMediatedNetworkErrorMessage());
                    int adsIndex = mAdsItems.remove(nativeAdLoader);
                    // Passes MAX's own error code and message, unlike the Flurry path, which
                    // passes null.
                    mAdsLoadFailedCallback.onAdsLoadFailed(AdsType.MOPUB, error.getCode(), error.getMessage(), adsIndex);
                }
            });
            nativeAdLoader.loadAd();
        }
    }

    /**
     * Reports a Flurry no-connectivity failure for index through the failed callback, as a real
     * failed load would. When loadFail is false, nothing is called.
     */
    public void simulateAdLoadOrFail(int index, boolean loadFail) {
        if(loadFail) {
            mAdsLoadFailedCallback.onAdsLoadFailed
                     (AdsType.FLURRY, FlurryAdsErrorCodes.FLURRY_ERROR_NO_INTERNET_CONNECTIVITY, "Error message", index);
        }
    }

    public void setAdSpace(String adSpace) {
        mAdSpace = adSpace;
    }
}

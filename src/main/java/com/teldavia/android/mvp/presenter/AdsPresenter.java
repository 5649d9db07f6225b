/*
 * Presenter for AdsView built on BasePresenter, holding ad items keyed by Integer and a list of
 * Integer indexes.
 */
package com.teldavia.android.mvp.presenter;

import com.teldavia.android.mvp.view.AdsView;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsPresenter extends BasePresenter<AdsView> {
    private static String TAG = "AdsPresenter";

    private HashMap<Integer, PLAdsItem> mInternalAdsItems;

    private ArrayList<Integer> mAdsIndexes;

}

/*
 * Turns an ad index, meaning the number of eligible comment rows an ad should follow, into a row
 * position in the list. A row counts only if its item type is 0 and it carries no Flurry ad, no
 * internal ad and a Flurry error code of -1. getPositionsForAds applies this to every index in the
 * supplied list. setItemsToIgnore excludes rows 1 through the given count, while row 0 is still
 * checked.
 */
package com.teldavia.android.utils.ads;

import com.teldavia.android.model.comments.CommentItem;

import java.util.ArrayList;

public class AdsPositionCounter {

    private final String TAG = "AdsPositionCounter";

    private ArrayList<CommentItem> mCommentItems;
    private ArrayList<Integer> mAdsIndexes;
    private ArrayList<Integer> mItemTypes;

    private int mItemsToIgnoreCount = 0;

    public AdsPositionCounter(ArrayList<CommentItem> commentItems,
                              ArrayList<Integer> adsIndexes, ArrayList<Integer> itemTypes) {
        mCommentItems = commentItems;
        mAdsIndexes = adsIndexes;
        mItemTypes = itemTypes;
    }

    /**
     * Index 0 or an empty list gives 0. For example, with types [0,1,0,0], no ads and index 2,
     * rows 0 and 2 count, the loop stops at i=2 and the result is 3. If fewer rows count than the
     * index, the result is one past the last row.
     */
    public int getPositionForAdsIndex(int adsIndex) {
        int result = 0;
        if(!mCommentItems.isEmpty() && adsIndex != 0) {
            int lastItemIndex = 0;
            int mAdsForFlurryItemsCount = 0;

            int i;
            for (i = 0; i < mCommentItems.size(); i++) {
                if(i > mItemsToIgnoreCount || i == 0) {
                    // only plain comment rows (type 0) without an attached ad are counted
                    int currType = mItemTypes.get(i);
                    if (currType == 0 && mCommentItems.get(i).getFlurryAdNative() == null
                            && !mCommentItems.get(i).isInternalAds()
                            && mCommentItems.get(i).getFlurryAdErrorCode() == -1) {
                        mAdsForFlurryItemsCount++;
                    }
                    if (mAdsForFlurryItemsCount == adsIndex) {
                        break;
                    }
                    if (i == mCommentItems.size() -  1) {
                        lastItemIndex = i;
                    }
                }
            }
            result = mAdsForFlurryItemsCount != adsIndex ? ++lastItemIndex : ++i;
        }

        return result;
    }

    public ArrayList<Integer> getPositionsForAds() {
        ArrayList<Integer> adsPositions = new ArrayList<>();

        for(Integer adIndex : mAdsIndexes) {
            int position = getPositionForAdsIndex(adIndex);
            adsPositions.add(position);
        }

        return adsPositions;
    }

    /**
     * Affects only position queries made after this call; the default of 0 skips nothing.
     */
    public void setItemsToIgnore(int itemsCount) {
        mItemsToIgnoreCount = itemsCount;
    }
}

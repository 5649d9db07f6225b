/*
 * Works out where ads go among the current page's comment rows. The constructor keeps the rows and
 * their item types by reference, and the setters supply the Flurry and MoPub ad index lists and
 * the internal ad map. Each query builds a fresh AdsPositionCounter over that shared state. On
 * pages after the first, the counter skips rows 1 to (current total minus previous total) when
 * counting. Flurry and MoPub queries return a list of positions, and the internal query returns a
 * map from position to ad item.
 */
package com.teldavia.android.utils.ads;

import android.content.Context;
import android.util.Log;

import com.teldavia.android.model.comments.CommentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdManager {

    private final String TAG = "AdManager";

    /**
     * Rows on the current page, groups included. It is also the single position returned when
     * there are no more comment rows than ad indexes.
     */
    private int totalCommentsCount;
    private int lastPageGroupsAndCommentsTotalCnt;
    private ArrayList<CommentItem> comments;
    private ArrayList<Integer> commentsItemTypes;
    private ArrayList<Integer> flurryAdIndexes = new ArrayList<>();
    private ArrayList<Integer> moPubAdIndexes = new ArrayList<>();
    private HashMap<Integer, PLAdsItem> internalAdItems = new HashMap<>();

    /**
     * The lists are stored, not copied, so later changes by the caller show up in every position
     * query.
     */
    public AdManager(int currPageGroupsAndCommentsTotalCnt, int lastPageGroupsAndCommentsTotalCnt,
                     ArrayList<CommentItem> comments, ArrayList<Integer> commentsItemTypes) {
        totalCommentsCount = currPageGroupsAndCommentsTotalCnt;
        this.lastPageGroupsAndCommentsTotalCnt = lastPageGroupsAndCommentsTotalCnt;
        this.comments = comments;
        this.commentsItemTypes = commentsItemTypes;
    }

    public void setMoPubAdIndexes(ArrayList<Integer> moPubAdIndexes) {
        this.moPubAdIndexes = moPubAdIndexes;
    }

    public void setFlurryAdIndexes(ArrayList<Integer> flurryAdIndexes) {
        this.flurryAdIndexes = flurryAdIndexes;
    }

    public void setInternalAdItems(HashMap<Integer, PLAdsItem> adItems) {
        this.internalAdItems = adItems;
    }

    public void initAdWithinComments(Context context, final AdsType adsType, int currentPage) {
        // The position counter reads both lists, so nothing is computed when either one is null.
        if (comments != null && commentsItemTypes != null) {
            // INTERNAL has no case here; internal ads are placed through
            // getFinalInternalAdIndexes.
            switch (adsType) {
                case FLURRY:
                    ArrayList<Integer> adsPositions = getAdPositionsForFlurryOrMoPub(adsType, currentPage);
                    for (int i = 0; i < adsPositions.size(); i++) {
                        Log.d(TAG, "adsPosition: " + adsPositions.get(i));
                        int flurryAdPosition = adsPositions.get(i);
                    }
                    break;
                case MOPUB:
                    ArrayList<Integer> moPubPositions = getAdPositionsForFlurryOrMoPub(adsType, currentPage);
                    for (int i = 0; i < moPubPositions.size(); i++) {
                        Log.d(TAG, "adsPosition: " + moPubPositions.get(i));
                        int mopubAdPosition = moPubPositions.get(i);
                    }
            }
        } else {
            Log.d(TAG, "Comments or Comment Item Types is null");
        }
    }

    private AdsPositionCounter initAdsPositionCounter(AdsType adsType, int currentPageNumber) {
        AdsPositionCounter counter = new AdsPositionCounter(comments,
                adsType == AdsType.FLURRY ? flurryAdIndexes : moPubAdIndexes, commentsItemTypes);
        // Page 1 ignores nothing. For example, page 2 with totals 50 and 30 gives 20, so rows 1 to
        // 20 are skipped while row 0 is still checked.
        counter.setItemsToIgnore(currentPageNumber > 1 ? totalCommentsCount - lastPageGroupsAndCommentsTotalCnt : 0);

        return counter;
    }

    /**
     * comments must be non-null here because its size is read; initAdWithinComments checks this
     * before calling.
     */
    public ArrayList<Integer> getAdPositionsForFlurryOrMoPub(AdsType adsType, int currentPageNumber) {
        AdsPositionCounter counter = initAdsPositionCounter(adsType, currentPageNumber);
        ArrayList<Integer> adPositions = new ArrayList<>();
        // A null or INTERNAL type yields an empty list.
        if (adsType != null && adsType != AdsType.INTERNAL) {
            // If there are more rows than ad indexes, each index is mapped to a row position.
            // Otherwise one position is returned, so 3 rows and 5 indexes give
            // [totalCommentsCount].
            if (comments.size() > (adsType == AdsType.FLURRY ? flurryAdIndexes : moPubAdIndexes).size()) {
                adPositions = counter.getPositionsForAds();
            } else {
                adPositions.add(totalCommentsCount);
            }
        }

        return adPositions;
    }

    public HashMap<Integer, PLAdsItem> getFinalInternalAdIndexes(int currentPageNumber) {
        AdsPositionCounter counter = initAdsPositionCounter(AdsType.INTERNAL, currentPageNumber);

        HashMap<Integer, PLAdsItem> adItems = new HashMap<>();
        // A null internal map gives an empty result.
        if (internalAdItems != null) {
            for (Map.Entry<Integer, PLAdsItem> adsItem : internalAdItems.entrySet()) {
                Integer internalAdIndex = adsItem.getKey();
                PLAdsItem plAdsItem = adsItem.getValue();

                // Each key is an ad index turned into a row position. Two keys that land on the
                // same position keep only one item, because the later put replaces the earlier
                // one.
                adItems.put(counter.getPositionForAdsIndex(internalAdIndex), plAdsItem);
            }
        }

        return adItems;
    }
}

/*
 * Runs a paged news feed. loadNewsFeed asks the inherited model for one page of the chosen feed
 * type. The EventBus handlers at the end then either report errors to the view, or store the page,
 * sort its items into news, prediction and ad lists and append them to mNewsList. Loaded, failed
 * and internal ads are then placed into mNewsList at page-relative indexes translated by
 * getCorrectAdIndex. isLoading blocks overlapping requests and is cleared by each result handler,
 * while currentPage changes only through increaseCurrentPage and resetCurrentPage.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.flurry.android.ads.FlurryAdNative;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.NewsFeedLoadedEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.NewsFeedData;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.NewsFeedType;
import com.teldavia.android.mvp.view.NewsFeedView;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.adapter.NewsItemPagerAdapter;
import com.teldavia.android.utils.AppIndexingHelper;
import com.teldavia.android.utils.FollowedUnfollowedPlayersDataHolder;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ViewPagerItemsHolder;
import com.teldavia.android.utils.ads.Ads;
import com.teldavia.android.utils.ads.AdsLoadManager;
import com.teldavia.android.utils.ads.AdsType;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.ads.callback.AdsLoadFailedCallback;
import com.teldavia.android.utils.ads.callback.AdsLoadedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves both as the view's presenter and as the success and failure callback that the ad manager
 * reports each ad slot to.
 */
public class NewsFeedPresenter extends BasePresenter<NewsFeedView> implements IPlayerLineView, AdsLoadedCallback, AdsLoadFailedCallback {

    /**
     * Used for preferences, model requests, ad loading and starting activities or the browser.
     */
    private Context mContext;

    /**
     * Set to true when a loaded page reports zero next items; outside the setter, nothing here
     * sets it back to false.
     */
    private boolean isLastPage;
    private boolean isLoading;
    /**
     * Sent with requests only for the sub and followed feed types.
     */
    private String mPlayerPosition;
    /**
     * Holds only the most recent page, so the ad index getters always describe the latest
     * response.
     */
    private NewsFeedData mNewsFeedData;

    /**
     * The three subset lists are filled only by populateLists; ad items from the ad callbacks and
     * internal ads go only into mNewsList.
     */
    private ArrayList<NewsListItem> mNewsOnlyList = new ArrayList<NewsListItem>();
    /**
     * The combined display list, with ads inserted among the news items; click positions index
     * into it.
     */
    private ArrayList<NewsListItem> mNewsList = new ArrayList<NewsListItem>();
    private ArrayList<NewsListItem> mPredictionNewsList = new ArrayList<NewsListItem>();
    private ArrayList<NewsListItem> mAdsItemsList = new ArrayList<NewsListItem>();

    private AdsLoadManager mAdsLoadManager;
    private NewsFeedType newsFeedType;

    private static String TAG = "NewsFeedPresenter";

    /**
     * Used for ad position mapping, which assumes every earlier page held exactly this many news
     * items.
     */
    public static final int ITEMS_PER_PAGE = 25;
    /**
     * Zero-based page number, sent to the model as a string and read again when the ad callbacks
     * translate their indexes.
     */
    private int currentPage = 0;

    /**
     * Passed unchanged to the model and to the detail screen; null when never set.
     */
    private String mExcludedSources = null;

    public NewsFeedPresenter(Context context) {
        mContext = context;
        // The same object is passed twice because it implements both the loaded and the failed ad
        // callback; the placement string is passed as-is.
        mAdsLoadManager = new AdsLoadManager(context , "news-list_native", this, this);
    }

    public void loadNewsFeed() {
        // Drops the call while a request is in flight, so repeated scroll triggers do not fetch
        // the same page twice.
        if (isLoading)
            return;

        isLoading = true;
        getViewState().startLoadNewsFeed();

        // The sport comes from preferences on every call, so a change there takes effect on the
        // next page request.
        String sportId = SharedPreference.getData(mContext, "SPORT_ITEM");

        // newsFeedType must be set first; switching on a null enum throws NullPointerException.
        switch (newsFeedType) {
            case NEWS_FEED:
                model.loadNewsList(mContext, sportId, String.valueOf(currentPage), mExcludedSources, this);
                break;
            case SUB_NEWS_FEED:
                model.loadSubNewsList(mContext, sportId, String.valueOf(currentPage), mExcludedSources, mPlayerPosition, this);
                break;
            case FOLLOWED_NEWS_FEED:
                model.loadFavoriteNewsList(mContext, sportId, String.valueOf(currentPage), mExcludedSources, mPlayerPosition, this);
                break;
        }
    }

    public void setNewsFeedType(NewsFeedType newsFeedType) {
        this.newsFeedType = newsFeedType;
    }

    public NewsFeedType getNewsFeedType() {
        return newsFeedType;
    }

    public void setPlayerPosition(String playerPosition) {
        mPlayerPosition = playerPosition;
    }

    public String getPlayerPosition() {
        return mPlayerPosition;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Callers must advance the page before the next loadNewsFeed; ad callbacks that arrive later
     * use the updated value to place their items.
     */
    public void increaseCurrentPage() {
        currentPage++;
    }

    public void resetCurrentPage() {
        currentPage = 0;
    }

    /**
     * Maps a per-page ad index to a position in the accumulated mNewsList. Each earlier page adds
     * its news items plus one slot per Flurry, MoPub or internal ad. Example: page 2, 25 items,
     * 3 ad slots, index 4 gives 4 + 2 * (25 + 3) = 60. On any page above 0 this needs loaded feed data with a
     * non-null Flurry index list.
     */
    public int getCorrectAdIndex(int currentPage, int newsItemsPerPage, int index) {
        if (currentPage == 0) {
            return index;
        }
        // The counts come from the latest page's index lists and are applied to every earlier page
        // alike.
        int adsPerPage = mNewsFeedData.getFlurryAdsIndexes().size()
                + (getMopubAdIndexes() != null ? getMopubAdIndexes().size() : 0)
                + (getInternalAdItems() != null ? getInternalAdItems().size() : 0);
        return index + currentPage * (newsItemsPerPage + adsPerPage);
    }

    /**
     * Requests one ad per Flurry and MoPub index of the current page; each result comes back later
     * through onAdsLoaded or onAdsLoadFailed.
     */
    public void loadAd() {
        for (Integer flurryAdIndex : getFlurryAdIndexes()) {
            mAdsLoadManager.loadAdsForIndex(flurryAdIndex, AdsType.FLURRY, false);
        }
        for (Integer mopubAdsIndex : getMopubAdIndexes()) {
            mAdsLoadManager.loadAdsForIndex(mopubAdsIndex, AdsType.MOPUB, false);
        }

    }

    /**
     * Covers only Flurry indexes and makes the manager report a load or a failure on request.
     */
    public void loadAdTest(boolean shouldLoadFail) {
        for (Integer flurryAdIndex : getFlurryAdIndexes()) {
            mAdsLoadManager.simulateAdLoadOrFail(flurryAdIndex, shouldLoadFail);
        }
    }

    /**
     * Each internal ad becomes a placeholder item inserted at its translated index; the translated
     * index must not exceed the current size of mNewsList, or List.add throws.
     */
    public void insertInternalAds() {
        if (getInternalAdItems() != null && !getInternalAdItems().isEmpty()) {

            for (Map.Entry<Integer, PLAdsItem> entry : getInternalAdItems().entrySet()) {
                Integer adIndex = entry.getKey();
                PLAdsItem plAdsItem = entry.getValue();

                NewsListItem tempItem = new NewsListItem();
                tempItem.setShowInternalAds(true);
                tempItem.setPlAdsItem(plAdsItem);

                int correctIndex = getCorrectAdIndex(currentPage, ITEMS_PER_PAGE, adIndex);

                mNewsList.add(correctIndex , tempItem);
            }
        }
    }

    /**
     * Checks whether follow/unfollow changes made elsewhere need to be applied to the news list.
     *
     * @return boolean flag to define validity
     */
    public boolean needInvalidateFollowUnfollowItems() {
        // The stored flag is honoured only when the shared holder has changed players;
        // Boolean.parseBoolean turns a missing or non-"true" value into false.
        if (FollowedUnfollowedPlayersDataHolder.getInstance().getPlayersIds() != null && !FollowedUnfollowedPlayersDataHolder.getInstance().getPlayersIds().isEmpty()) {
            return Boolean.parseBoolean(SharedPreference.getData(mContext, SharedPreference.PREF_FOLLOW_INVALIDATE));
        }
        return false;
    }

    /**
     * Invalidates the follow unfollow items.
     *
     */
    public void invalidateFollowUnfollowItems() {
        // resetting the invalidate flag
        SharedPreference.putData(mContext, SharedPreference.PREF_FOLLOW_INVALIDATE, "false");

        // Expects a non-null holder list, which needInvalidateFollowUnfollowItems checks before
        // this is called.
        ArrayList<FollowedUnfollowedPlayersDataHolder.FollowedUnfollowedPlayer> followedUnfollowedPlayers = FollowedUnfollowedPlayersDataHolder.getInstance().getPlayersIds();

        // Compares every changed player with every list item by string equality of the id, and
        // stores the follow state as "true" or "false".
        for (int i = 0; i < followedUnfollowedPlayers.size(); i++) {
            for (int j = 0; j < mNewsList.size(); j++) {
                if (followedUnfollowedPlayers.get(i).getPlayerId().equals(mNewsList.get(j).ItemID)) {
                    mNewsList.get(j).setFavorite(String.valueOf(followedUnfollowedPlayers.get(i).isFollowed()));
                }
            }
        }
    }

    /**
     * The News Feed Data
     * @return newsFeedData
     */
    public NewsFeedData getNewsFeedData() {
        return mNewsFeedData;
    }

    /**
     * Gets the flurry ad indexes.
     *
     * @return the flurry ad indexes
     */
    public ArrayList<Integer> getFlurryAdIndexes() {
        // Returns null when no page is loaded yet, so callers must check before iterating.
        if (mNewsFeedData != null && mNewsFeedData.getFlurryAdsIndexes() != null)
            return mNewsFeedData.getFlurryAdsIndexes();
        else
            return null;
    }

    /**
     * Gets the mopub ad indexes.
     *
     * @return the mopub ad indexes
     */
    public ArrayList<Integer> getMopubAdIndexes() {
        if (mNewsFeedData != null && mNewsFeedData.getMopubAdsIndexes() != null) {
            return mNewsFeedData.getMopubAdsIndexes();
        } else
            return null;
    }

    /**
     * Gets the Internal Ad items.
     *
     * @return the Internal Ad Items
     */
    public HashMap<Integer, PLAdsItem> getInternalAdItems() {
        if (mNewsFeedData != null && mNewsFeedData.getInternalAdsItems() != null)
            return mNewsFeedData.getInternalAdsItems();
        else
            return null;
    }

    /**
     * Gets the news list.
     *
     * @return the news list
     */
    public ArrayList<NewsListItem> getNewsList() {
        return mNewsList;
    }

    /**
     * Gets the news only list list.
     *
     * @return the news only list list
     */
    public ArrayList<NewsListItem> getNewsOnlyList() {
        return mNewsOnlyList;
    }

    /**
     * Gets the prediction news list.
     *
     * @return the prediction news list
     */
    public ArrayList<NewsListItem> getPredictionNewsList() {
        return mPredictionNewsList;
    }

    /**
     * Gets the ads items list.
     *
     * @return the ads items list
     */
    public ArrayList<NewsListItem> getAdsItemsList() {
        return mAdsItemsList;
    }

    /**
     * Sets the excluded sources.
     *
     * @param excludedSources the new excluded sources
     */
    public void setExcludedSources(String excludedSources) {
        mExcludedSources = excludedSources;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * mNewsList is otherwise only appended to, so this is the only way here to drop earlier pages.
     */
    public void clearAllLists() {
        mNewsOnlyList.clear();
        mNewsList.clear();
        mPredictionNewsList.clear();
        mAdsItemsList.clear();
    }

    private void populateLists() {
        if (mNewsFeedData != null) {
            if (mNewsFeedData.getNewsListItems() != null) {
                for (NewsListItem item : mNewsFeedData.getNewsListItems()) {
                    // Prediction takes precedence over the Flurry flag, and the flag over plain
                    // news; each item also lands in mNewsList in server order.
                    if (item.getNewsItemPrediction() != null) {
                        mPredictionNewsList.add(item);
                    } else if (item.isShowFlurryAd()) {
                        mAdsItemsList.add(item);
                    } else {
                        mNewsOnlyList.add(item);
                    }
                    mNewsList.add(item);
                }
            }
        }
    }

    /**
     * Handles a click on a news list item.
     *
     * @param position the position
     */
    public void onNewsItemClick(int position) {
        Log.d(TAG, "pos: " + position);
        String url = null;
        // Positions past the end are ignored, and so are clicks on Flurry or Max ad items.
        if (mNewsList != null && position < mNewsList.size()) {
            url = mNewsList.get(position).DetailsUrl;
            if (mNewsList.get(position).getNewsItemPrediction() != null) {
                openPlayerProfileForPredictionItem(position);
            } else if (!mNewsList.get(position).isShowFlurryAd() && !mNewsList.get(position).isShowMaxAd()) {
                openNewsItem(position);
            }
        }
    }

    /**
     * Open news item.
     *
     * @param position the position
     */
    private void openNewsItem(int position) {
        // Items with a negative numeric id and a details URL open in the browser. An id that is
        // not numeric makes Long.parseLong throw NumberFormatException.
        if (Long.parseLong(mNewsList.get(position).ItemID) < 0 && mNewsList.get(position).DetailsUrl != null) {
			/* Open news item in browser */
            Utils.openUrlInBrowser(mContext, mNewsList.get(position).DetailsUrl);
        } else {
            // The item is marked as read before the detail screen opens.
            mNewsList.get(position).updateReadStatus(mContext);

            Intent intent = new Intent(mContext, NewsItemActivity.class);
            intent.putExtra("FROM_ACTIVITY", 1);
            intent.putExtra("EXTRA_NEWS_FOR", NewsItemPagerAdapter.ALL_NEWS);
            intent.putExtra("NEWS_ITEM_INDEX", position);
            intent.putExtra("selected_news_item_id", mNewsList.get(position).Id);
            intent.putExtra("EXTRA_PAGE_NUMBER", currentPage);
            intent.putExtra("EXTRA_PLAYER_ID", "0");
            intent.putExtra("IS_OPENED_FROM_SUBNEWSFEED", false);
            intent.putExtra("arg_excluded_news_sources", mExcludedSources);
            // The detail pager is given the news-only list, without predictions or ads.
            ViewPagerItemsHolder.getInstance().addNewsListItems(mNewsOnlyList);
            Log.w(TAG, "openNewsItem: " + position);
            mContext.startActivity(intent);
        }
    }

    private void openPlayerProfileForPredictionItem(int position) {
        Utils.openUserProfile(mContext, mNewsList.get(position).getNewsItemPrediction().playerId,
                mNewsList.get(position).getNewsItemPrediction().playerName, "prediction within news feed");
    }

    public int getLayoutId() {
        // Only the followed feed uses its own layout; every other type shares the news list
        // layout.
        return newsFeedType == NewsFeedType.FOLLOWED_NEWS_FEED ? R.layout.favorite_news_list : R.layout.news_list;
    }

    //region =========== Callbacks ============

    @Override
    public void onConnectionError(Object notificationObject, boolean isNewError, NetworkErrorTypes error, String customMessage, NetworkErrorEvent errorEvent) {
        // The base handler runs first; then the loading guard is cleared so a retry is accepted,
        // and the inherited mErrorType goes to the view.
        super.onConnectionError(notificationObject, isNewError, error, customMessage, errorEvent);
        isLoading = false;
        getViewState().hideProgress();
        getViewState().failedLoadNewsFeed(mErrorType, errorEvent);
    }

    @Override
    public void onAdsLoadFailed(AdsType type, int errorCode, String customMessage, int adIndex) {
        // Failed slots still get a placeholder item, which keeps the Flurry error code or the Max
        // error message for the view.
        int correctAdIndex = getCorrectAdIndex(currentPage, ITEMS_PER_PAGE, adIndex);
        Log.d(TAG, "ads failed with error code " + errorCode + " for index " + correctAdIndex);
        NewsListItem tempItem = new NewsListItem();
        if (type == AdsType.FLURRY) {
            tempItem.setShowFlurryAd(true);
            tempItem.setFlurryAdErrorCode(errorCode);
        } else if (type == AdsType.MOPUB) {
            tempItem.setShowMaxAd(true);
            tempItem.setMaxNativeAdError(customMessage);
        }

        if (mNewsList.isEmpty()) {
            mNewsList.add(tempItem);
        } else {
            int removeIndex = correctAdIndex;
            // The index is clamped only when it exceeds the size. Example: with 10 items and index
            // 12 the placeholder goes in at 9, ahead of the last item; at index 10 it is appended.
            if (mNewsList.size() < correctAdIndex) {
                removeIndex = mNewsList.size() - 1;
            }
            mNewsList.add(removeIndex, tempItem);
        }

        getViewState().adFailed();
    }

    @Override
    public void onAdsLoaded(Ads adNative, AdsType type, int adIndex) {
        int correctAdIndex = getCorrectAdIndex(currentPage, ITEMS_PER_PAGE, adIndex);
        Log.d(TAG, "ads " + type.name() + "loaded for index " + correctAdIndex);
        NewsListItem tempItem = new NewsListItem();
        // The native object is cast by ad type. A type other than Flurry or MoPub leaves a plain
        // item with no ad set.
        if (type == AdsType.FLURRY) {
            tempItem.setShowFlurryAd(true);
            tempItem.setFlurryAdNative((FlurryAdNative) adNative.getAds());
        } else if (type == AdsType.MOPUB) {
            tempItem.setShowMaxAd(true);
            tempItem.setMaxAd((MaxAd) adNative.getAds());
        }
        if (mNewsList.isEmpty()) {
            mNewsList.add(tempItem);
        } else {
            int insertIndex = correctAdIndex;
            // Uses the same clamping as the failure path, so a loaded ad and a failed ad for one
            // slot land at the same position.
            if (!mNewsList.isEmpty() && mNewsList.size() < correctAdIndex) {
                insertIndex = mNewsList.size() - 1;
            }
            mNewsList.add(insertIndex, tempItem);
        }

        getViewState().adLoaded();
    }

    /**
     * Server error handler.
     *
     * @param event the event
     */
    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        // The event is kept in mLastFailedEvent and passed on to the view together with the server
        // error type.
        mLastFailedEvent = event;
        isLoading = false;
        getViewState().hideProgress();
        getViewState().failedLoadNewsFeed(ErrorType.SERVER_ERROR, mLastFailedEvent);
    }

    /**
     * Server alert handler.
     *
     * @param event the event
     */
    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        mLastFailedEvent = event;
        isLoading = false;
        getViewState().hideProgress();
        // Only alerts whose URL ends in the vote endpoint count as failures; any other alert, or a
        // null event, is shown as an empty feed.
        if(event != null && event.getUrl() != null && event.getUrl().endsWith("/Api/v3/vote.json")) {
            getViewState().failedLoadNewsFeed(ErrorType.SERVER_ALERT, mLastFailedEvent);
        } else {
            getViewState().emptyNewsFeedLoaded();
        }
    }

    /**
     * Chosen News Feed data loaded.
     *
     * @param event the event
     */
    @Subscribe
    public void onNewsFeedLoaded(NewsFeedLoadedEvent event) {
        isLoading = false;
        // With null data the loading guard is still cleared, but the view gets neither
        // hideProgress nor a success call.
        if(event.getNewsFeedData() != null) {
            // A count of zero next items marks this page as the last one; other values leave the
            // flag unchanged.
            if(event.getNewsFeedData().getNextItems() == 0) {
                isLastPage = true;
            }
            mNewsFeedData = event.getNewsFeedData();
            // The page is added to the app index before it is split into lists and shown.
            AppIndexingHelper.getInstance().addNewsToIndex(mNewsFeedData.getNewsListItems());
            populateLists();
            getViewState().hideProgress();
            getViewState().successLoadNewsFeed();
        }
    }

    //endregion
}

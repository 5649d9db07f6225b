package com.teldavia.android.mvp.presenter;

import android.content.Context;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.eventbus.UserLoggedOutEvent;
import com.teldavia.android.mvp.utils.NewsFeedType;
import com.teldavia.android.mvp.view.HomeView;
import com.teldavia.android.utils.FilterData;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.ProExpiredDialogDisplayChecker;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;

/**
 * Decides what the home screen shows: the news feed of the current sport narrowed by the saved
 * news filter, or the resource center.
 */
public class HomePresenter extends BasePresenter<HomeView> {

    private Context mContext;
    private FilterData mFilterData;

    public HomePresenter(Context context) {
        mContext = context;
    }

    /**
     * Shows the feed with the filter that NewsFilterActivity saved last.
     */
    public void loadNewsFeed() {
        applyFilter(SharedPreference.getNewsFilterData(mContext));
    }

    /**
     * Followed-only news needs a login, and Pro when the config restricts it; without them the
     * whole feed is shown and the user is asked to log in or to go Pro.
     */
    public void applyFilter(FilterData filterData) {
        mFilterData = filterData;
        NewsFeedType newsFeedType = NewsFeedType.NEWS_FEED;
        if (filterData.isOnlyFollowPlayers()) {
            if (!LoginUtils.isLoggedIn(mContext)) {
                getViewState().askToLogin();
            } else if (ConfigManager.getInstance().getAppConfigNewsList().isRestrictFollowedNewslistToPro()
                    && !ConfigManager.getInstance().getProConfig().isPro()) {
                getViewState().showProRequiredDialog();
            } else {
                newsFeedType = NewsFeedType.FOLLOWED_NEWS_FEED;
            }
        } else if (getPlayerPosition() != null) {
            newsFeedType = NewsFeedType.SUB_NEWS_FEED;
        }
        getViewState().showNewsFeed(newsFeedType);
    }

    /**
     * Null for all positions, which the filter stores as "all_positions" or, until one is picked,
     * as an empty string.
     */
    public String getPlayerPosition() {
        String position = mFilterData.getSelectedPlayerPosition();
        return position == null || position.trim().isEmpty() || FilterData.ALL_POSITIONS.equals(position) ? null : position;
    }

    public String getExcludedSources() {
        return mFilterData.getCommaSeparatedExcludedSources();
    }

    public void selectResourceCenter() {
        getViewState().showResourceCenter();
    }

    public void checkProExpired() {
        if (LoginUtils.isLoggedIn(mContext) && ProExpiredDialogDisplayChecker.getInstance(mContext).needToShowDialog()) {
            getViewState().showProExpiredDialog();
        }
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        loadNewsFeed();
    }

    @Subscribe
    public void onUserLoggedOut(UserLoggedOutEvent event) {
        loadNewsFeed();
    }
}

/*
 * Declares the news feed screen's calls on top of those from BaseNewsFeedView, and the methods
 * here replay to a newly attached view under AddToEndSingleStrategy except successLoadNewsFeed,
 * which SkipStrategy delivers only to the views attached at call time.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface NewsFeedView extends BaseNewsFeedView {
    void startLoadNewsFeed();
    void failedLoadNewsFeed(ErrorType errorType, BaseServerEvent event);

    @StateStrategyType(value = SkipStrategy.class)
    void successLoadNewsFeed();

    void emptyNewsFeedLoaded();
}

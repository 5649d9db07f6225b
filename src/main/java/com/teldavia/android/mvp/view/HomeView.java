/*
 * Declares the home screen's view calls. It extends MvpView directly rather than BaseMvpView, so
 * HomeView$$State has no hideProgress. The annotation gives every method AddToEndSingleStrategy.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.mvp.utils.NewsFeedType;

@StateStrategyType(value = AddToEndSingleStrategy.class)
public interface HomeView extends MvpView {

    void showNewsFeed(NewsFeedType newsFeedType);

    void showResourceCenter();

    void askToLogin();

    void showProRequiredDialog();

    void showProExpiredDialog();

    void selectTab(int position);

    void setSpinnerSelection(int position);

}

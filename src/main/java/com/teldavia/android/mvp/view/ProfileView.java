/*
 * Declares the profile screen's view calls. The interface-wide AddToEndSingleStrategy keeps the
 * latest of each call for replay, while the two success calls use SkipStrategy and reach only
 * views attached at that time.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface ProfileView extends MvpView {
    void startLoadProfile();

    void failedLoadProfile(ErrorType errorType, BaseServerEvent event);

    @StateStrategyType(SkipStrategy.class)
    void successLoadedProfile();

    @StateStrategyType(SkipStrategy.class)
    void successAccountDelete();

    void hideProgress();

    void showProgress();
}

/*
 * Declares the login screen's calls, each of which replays to a newly attached view under
 * AddToEndSingleStrategy except successLogin, which SkipStrategy delivers only to the views
 * attached when it is called.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface LoginView extends MvpView {
    void startLogin();
    void failedLogin(ErrorType errorType, BaseServerEvent event);
    void showFormError(Integer viewId);

    @StateStrategyType(SkipStrategy.class)
    void successLogin();
}

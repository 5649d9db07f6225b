/*
 * Presenter callbacks for an item screen: login and prediction prompts, comment readiness,
 * notification toggling start and result, and failed requests tagged by operation and error
 * category. Under AddToEndSingleStrategy each command replaces its earlier queued call and is
 * replayed when the view reattaches.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface BaseItemView extends BaseMvpView {
    void successEnableDisableNotifications(boolean enable);
    void failedApiRequest(RequestType requestType, ErrorType errorType, BaseServerEvent event);
    void askToLogin();
    void askToMakePrediction();
    void readyToPostComment();
    void startDisablePlayerNotifications();
    void startEnablePlayerNotifications();
}

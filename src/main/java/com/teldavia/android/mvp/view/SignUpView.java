/*
 * Declares the sign-up screen's view calls. By default each call uses AddToEndSingleStrategy, so a
 * recreated view gets the latest of each; successSignUp uses SkipStrategy instead and is never
 * replayed.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface SignUpView extends MvpView {

    void startSignUp();

    void failedSignUp(ErrorType errorType, BaseServerEvent event);

    void showFormError(Integer errorStringRes);

    @StateStrategyType(SkipStrategy.class)
    void successSignUp();
}

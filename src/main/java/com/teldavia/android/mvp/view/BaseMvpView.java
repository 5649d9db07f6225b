/*
 * Root view contract with hideProgress; each command replaces its previous instance in the Moxy
 * view state.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface BaseMvpView extends MvpView {
    void hideProgress();
}

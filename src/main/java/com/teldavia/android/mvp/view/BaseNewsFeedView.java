/*
 * Feed view told whether an advertisement loaded or failed, plus inherited hideProgress.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface BaseNewsFeedView extends BaseMvpView {
    void adLoaded();
    void adFailed();
}

package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * Core AdsView interface.
 */

@StateStrategyType(AddToEndSingleStrategy.class)
public interface AdsView extends MvpView {
}

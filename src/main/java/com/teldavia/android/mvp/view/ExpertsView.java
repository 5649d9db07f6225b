/*
 * Declares the view calls for loading experts and for selecting an expert or a game range. The
 * class-level annotation gives every method AddToEndSingleStrategy, which is why each command in
 * ExpertsView$$State is built with that strategy.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

@StateStrategyType(value = AddToEndSingleStrategy.class)
public interface ExpertsView extends BaseMvpView {

    void startLoadExperts();

    void failedLoadExperts(ErrorType type, BaseServerEvent event);

    void successLoadExperts();

    void emptyExpertsLoaded(String emptyText);

    void onExpertSelected(int position);

    void onGameRangeSelected(int position);

    void clearListOnServerException();

}

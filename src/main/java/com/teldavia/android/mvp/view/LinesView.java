/*
 * Declares the calls a presenter makes on the lines screen, and the class-level
 * AddToEndSingleStrategy makes the view state keep only the newest call of each method for replay.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface LinesView extends BaseMvpView {
    void startLoadLines();

    void failedLoadLines(ErrorType errorType, BaseServerEvent event);
    void successLoadLines();
    void emptyLinesLoaded(String text);

    void onLineSelected(int position);

    void onGameRangeSelected(int position);
}

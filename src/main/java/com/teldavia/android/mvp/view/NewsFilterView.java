package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * Dialogs and login prompts are included here: they are one-shot calls and are not shown again on
 * re-attach.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface NewsFilterView extends MvpView {
    void onSelectedAllNews();
    void onSelectedFollowedNewsOnly();
    void onSelectedPlayerPosition();
    void onSelectedNewsSource();
    @StateStrategyType(SkipStrategy.class)
    void askLogin();
    @StateStrategyType(SkipStrategy.class)
    void showProRequiredDialog();
    void checkSaveButtonState();
    void onFilterDataSaved();
}

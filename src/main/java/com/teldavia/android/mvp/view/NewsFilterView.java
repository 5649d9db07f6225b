package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * Dialogs and login prompts are included here: every call stays queued and is shown again on each
 * attach.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface NewsFilterView extends MvpView {
    void onSelectedAllNews();
    void onSelectedFollowedNewsOnly();
    void onSelectedPlayerPosition();
    void onSelectedNewsSource();
    void askLogin();
    void showProRequiredDialog();
    void checkSaveButtonState();
    void onFilterDataSaved();
}

package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * The player list with its search field.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface PlayersScreenView extends BaseMvpView {
    /**
     * isRefresh is true for a pull to refresh, which keeps the list visible.
     */
    void startLoadPlayers(boolean isRefresh);

    void failedLoadPlayers(ErrorType errorType, BaseServerEvent event);

    void successLoadPlayers();

    void showPlayersEmptyView();

    /**
     * isFiltered is false when the search was cleared and the full list is back.
     */
    void filterPerformed(boolean isFiltered);
}

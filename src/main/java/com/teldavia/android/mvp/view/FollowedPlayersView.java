/*
 * Declares the view calls for loading followed players, removing players, and enabling or
 * disabling notifications, with one shared failure call. The class annotation gives every method
 * AddToEndSingleStrategy, which the commands in FollowedPlayersView$$State repeat.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

@StateStrategyType(value = AddToEndSingleStrategy.class)
public interface FollowedPlayersView extends BaseMvpView {

    void startLoadFollowedPlayers();

    void failedApiRequest(ErrorType type, BaseServerEvent event);

    void successLoadFollowedPlayers();

    void emptyFollowedPlayers();

    void onRemovedPlayers();

    void startRemovePlayers();

    void onFinilizedRemovingPlayers();

    void startEnableDisableNotifications();

    /**
     * Takes both the new flag and the player id, so the view can tell which player the result
     * belongs to.
     */
    void successEnableDisableNotifications(boolean isEnable,String playerId);

}

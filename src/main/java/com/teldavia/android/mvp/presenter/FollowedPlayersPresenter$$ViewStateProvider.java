/*
 * Supplies the followed-players view state: each getViewState call returns a new
 * FollowedPlayersView$$State for the MVP library to use.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.teldavia.android.mvp.view.FollowedPlayersView$$State;

public class FollowedPlayersPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new FollowedPlayersView$$State();
    }
}

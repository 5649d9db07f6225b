/*
 * Supplies the experts screen's view state: each getViewState call returns a new
 * ExpertsView$$State for the MVP library to use.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.teldavia.android.mvp.view.ExpertsView$$State;

public class ExpertsPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new ExpertsView$$State();
    }
}

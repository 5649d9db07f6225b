/*
 * Lets the MVP runtime create HomePresenter's view state; MoxyReflector registers it by loading
 * this class by name.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.teldavia.android.mvp.view.HomeView$$State;

/**
 * Supplies HomeView$$State as the view state behind HomePresenter's getViewState().
 */
public class HomePresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        // A new state object on every call.
        return new HomeView$$State();
    }
}

/*
 * Supplies the lines screen's view state: each getViewState call returns a new LinesView$$State
 * for the MVP library to use.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.teldavia.android.mvp.view.LinesView$$State;

public class LinesPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new LinesView$$State();
    }
}

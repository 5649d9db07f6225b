/*
 * Supplies the view state for NewsFeedPresenter by building a NewsFeedView$$State, through which
 * presenter commands reach the view.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.teldavia.android.mvp.view.NewsFeedView$$State;

public class NewsFeedPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        // A new state object is built on each call; nothing is cached here.
        return new NewsFeedView$$State();
    }
}

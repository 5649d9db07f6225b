/*
 * Provides AdsPresenter's view state for the Moxy library, creating a new AdsView$$State on every
 * getViewState call.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.teldavia.android.mvp.view.AdsView$$State;

public class AdsPresenter$$ViewStateProvider extends ViewStateProvider
{

	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new AdsView$$State();
	}
}

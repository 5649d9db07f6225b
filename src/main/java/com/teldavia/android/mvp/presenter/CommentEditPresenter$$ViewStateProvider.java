/*
 * Gives CommentEditPresenter its Moxy view state, returning a fresh CommentEditView$$State each
 * time getViewState is called.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.teldavia.android.mvp.view.CommentEditView$$State;

public class CommentEditPresenter$$ViewStateProvider extends ViewStateProvider
{

	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new CommentEditView$$State();
	}
}

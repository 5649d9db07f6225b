/*
 * Returns a new ProfileEditView$$State on every getViewState call, so each request gets its own
 * view-state object for ProfileEditPresenter.
 */
package com.teldavia.android.mvp.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.teldavia.android.mvp.view.ProfileEditView$$State;

public class ProfileEditPresenter$$ViewStateProvider extends ViewStateProvider
{
  @Override
  public MvpViewState<? extends MvpView> getViewState()
  {
    return new ProfileEditView$$State();
  }
}

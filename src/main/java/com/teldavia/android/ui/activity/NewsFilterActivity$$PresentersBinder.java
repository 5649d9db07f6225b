/*
 * Connects the activity's presenter field to the MVP library. getPresenterFields returns a single
 * field descriptor that names the field "presenter" and marks it LOCAL with no tag. The framework
 * creates the FilterPresenter through the activity's provideFilterPresenter and then stores it
 * with bind.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.FilterPresenter;

import java.util.ArrayList;
import java.util.List;

public class NewsFilterActivity$$PresentersBinder extends PresenterBinder<NewsFilterActivity> {
  @Override
  public List<PresenterField<NewsFilterActivity>> getPresenterFields() {
    List<PresenterField<NewsFilterActivity>> target = new ArrayList<PresenterField<NewsFilterActivity>>();
    target.add(new presenterBinder());
    return target;
  }

  public class presenterBinder extends PresenterField<NewsFilterActivity> {
    public presenterBinder() {
      super("presenter", PresenterType.LOCAL, null, FilterPresenter.class);
    }

    @Override
    public void bind(NewsFilterActivity target, MvpPresenter presenter) {
      // The cast assumes the framework passes back the presenter that providePresenter created.
      target.presenter  = (com.teldavia.android.mvp.presenter.FilterPresenter) presenter;
    }

    @Override
    public com.arellomobile.mvp.MvpPresenter<?> providePresenter(NewsFilterActivity target) {
      return target.provideFilterPresenter();
    }
  }
}

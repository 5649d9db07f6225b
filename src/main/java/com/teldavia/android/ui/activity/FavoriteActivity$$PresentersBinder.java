/*
 * Connects the activity's one presenter field to the MVP library. getPresenterFields returns a
 * single PresenterField. The library calls providePresenter to get an instance from the activity's
 * own factory method, and calls bind to store that instance into the activity's presenter field.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.FollowedPlayersPresenter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity$$PresentersBinder extends PresenterBinder<FavoriteActivity> {
  @Override public List<PresenterField<FavoriteActivity>> getPresenterFields() {
    List<PresenterField<FavoriteActivity>> presenters = new ArrayList<>();

    presenters.add(new presenterBinder());

    return presenters;
  }

  public class presenterBinder extends PresenterField<FavoriteActivity> {
    public presenterBinder() {
      super("presenter", PresenterType.LOCAL, null, FollowedPlayersPresenter.class);
    }

    @Override public void bind(FavoriteActivity target, MvpPresenter presenter) {
      target.presenter = (FollowedPlayersPresenter) presenter;
    }

    /**
     * Delegates to the activity's annotated factory, so the presenter is built with the activity
     * as its constructor argument.
     */
    @Override public MvpPresenter<?> providePresenter(FavoriteActivity target) {
      return target.provideFollowedPlayersPresenter();
    }
  }
}

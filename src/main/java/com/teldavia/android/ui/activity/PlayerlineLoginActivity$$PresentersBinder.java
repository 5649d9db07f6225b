/*
 * Gives the MVP library its presenter wiring for PlayerlineLoginActivity. getPresenterFields
 * returns one field description. Its providePresenter asks the activity's provideLoginPresenter
 * for an instance, and bind casts that instance and stores it in mPresenter. Both members are
 * reached directly by name, so renaming either, or making it private, breaks this binder.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.LoginPresenter;

import java.util.ArrayList;
import java.util.List;

public class PlayerlineLoginActivity$$PresentersBinder extends PresenterBinder<PlayerlineLoginActivity> {
  @Override public List<PresenterField<PlayerlineLoginActivity>> getPresenterFields() {
    List<PresenterField<PlayerlineLoginActivity>> presenters = new ArrayList<PresenterField<PlayerlineLoginActivity>>(1);

    presenters.add(new mPresenterBinder());

    return presenters;
  }

  public class mPresenterBinder extends PresenterField<PlayerlineLoginActivity> {
    public mPresenterBinder() {
      // Field name "mPresenter", LOCAL presenter type, null tag and LoginPresenter as the
      // presenter class.
      super("mPresenter", PresenterType.LOCAL, null, LoginPresenter.class );
    }

    @Override
    public void bind(PlayerlineLoginActivity target, MvpPresenter presenter) {
      target.mPresenter = (LoginPresenter) presenter;
    }

    @Override
    public MvpPresenter<?> providePresenter(PlayerlineLoginActivity target) {
      return target.provideLoginPresenter();
    }
  }
}

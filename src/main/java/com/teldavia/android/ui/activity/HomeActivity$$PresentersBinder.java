package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.HomePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects HomeActivity's presenter field to the MVP library, which creates the presenter and
 * hands it back.
 */
public class HomeActivity$$PresentersBinder extends PresenterBinder<HomeActivity> {
    @Override
    public List<PresenterField<HomeActivity>> getPresenterFields() {
        List<PresenterField<HomeActivity>> list = new ArrayList<>();
        list.add(new presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField<HomeActivity> {
        public presenterBinder() {
            super("presenter", PresenterType.LOCAL, null, HomePresenter.class);
        }

        @Override
        public void bind(HomeActivity target, MvpPresenter presenter) {
            target.presenter = (HomePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(HomeActivity target) {
            return target.provideHomePresenter();
        }
    }
}

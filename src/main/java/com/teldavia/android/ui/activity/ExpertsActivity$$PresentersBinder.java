/*
 * Lists one presenter field for ExpertsActivity; Moxy calls providePresenter to build the
 * presenter and bind to assign it.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.ExpertsPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects ExpertsActivity's presenter field to the MVP library, which creates the presenter and
 * hands it back.
 */
public class ExpertsActivity$$PresentersBinder extends PresenterBinder<ExpertsActivity> {
    @Override
    public List<PresenterField<ExpertsActivity>> getPresenterFields() {
        List<PresenterField<ExpertsActivity>> list = new ArrayList<>();
        list.add(new presenterBinder());
        return list;
    }


    public class presenterBinder extends PresenterField<ExpertsActivity> {
        public presenterBinder() {
            // LOCAL type with a null tag: the presenter belongs to this activity's delegate rather
            // than being shared by tag with other views.
            super("presenter", PresenterType.LOCAL, null, ExpertsPresenter.class);
        }

        @Override
        public void bind(ExpertsActivity target, MvpPresenter presenter) {
            // Writes straight into the package-private field, which is why the binder sits in the
            // activity's package.
            target.presenter = (ExpertsPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ExpertsActivity target) {
            // Goes through the activity's @ProvidePresenter method, so the presenter is built with
            // the activity as its context.
            return target.provideExpertsPresenter();
        }
    }
}

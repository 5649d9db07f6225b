/*
 * Tells the Moxy MVP library how to fill the presenter field of LinesActivity. It returns a list
 * with one field descriptor, which names the field "presenter", has the activity create a
 * LinesPresenter through provideLinesPresenter, and writes that presenter back into the activity.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.LinesPresenter;

import java.util.ArrayList;
import java.util.List;

public class LinesActivity$$PresentersBinder extends PresenterBinder<LinesActivity> {
    @Override
    public List<PresenterField<LinesActivity>> getPresenterFields() {
        List<PresenterField<LinesActivity>> list = new ArrayList<>();
        list.add(new presenterBinder());
        return list;
    }


    public class presenterBinder extends PresenterField<LinesActivity> {
        public presenterBinder() {
            // The null argument is the tag, and LOCAL scopes the presenter to this view.
            super("presenter", PresenterType.LOCAL, null, LinesPresenter.class);
        }

        @Override
        public void bind(LinesActivity target, MvpPresenter presenter) {
            // The cast holds because providePresenter returns what provideLinesPresenter returns,
            // which is declared as LinesPresenter.
            target.presenter = (LinesPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(LinesActivity target) {
            return target.provideLinesPresenter();
        }
    }
}

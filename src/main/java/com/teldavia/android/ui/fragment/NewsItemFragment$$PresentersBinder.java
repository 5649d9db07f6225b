/*
 * Tells the MVP library how to create and attach the two presenters of NewsItemFragment. Each
 * nested PresenterField names its target field, marks it LOCAL and gives its presenter class. Its
 * providePresenter gets a new instance from the fragment's own factory method, and its bind stores
 * the instance in the fragment's package-private field. getPresenterFields lists both entries,
 * comments first.
 */
package com.teldavia.android.ui.fragment;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.CommentsPresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFragment$$PresentersBinder extends PresenterBinder<NewsItemFragment> {

    public class mCommentsPresenterBinder extends PresenterField<NewsItemFragment> {
        public mCommentsPresenterBinder() {
            super("mCommentsPresenter", PresenterType.LOCAL, null, CommentsPresenter.class);
        }

        @Override
        public void bind(NewsItemFragment target, MvpPresenter presenter) {
            // The cast expects the object handed in to be a CommentsPresenter; any other type
            // throws ClassCastException.
            target.mCommentsPresenter = (CommentsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(NewsItemFragment target) {
            return target.provideCommentsPresenter();
        }
    }

    public class mPredictionBarPresenterBinder extends PresenterField<NewsItemFragment> {
        public mPredictionBarPresenterBinder() {
            super("mPredictionBarPresenter", PresenterType.LOCAL, null, PredictionBarPresenter.class);
        }

        @Override
        public void bind(NewsItemFragment target, MvpPresenter presenter) {
            target.mPredictionBarPresenter = (PredictionBarPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(NewsItemFragment target) {
            // Creation goes through the fragment's own factory method rather than a default
            // constructor.
            return target.providePredictionBarPresenter();
        }
    }

    @Override
    public List<PresenterField<NewsItemFragment>> getPresenterFields() {
        // A new list is built on each call, in the order the fields are declared.
        List<PresenterField<NewsItemFragment>> presenters = new ArrayList<>();
        presenters.add(new mCommentsPresenterBinder());
        presenters.add(new mPredictionBarPresenterBinder());
        return presenters;
    }

}

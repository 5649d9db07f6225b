/*
 * Tells the MVP library how to create and attach the two presenters of NewsFeedFragment. Each
 * nested PresenterField names its target field, marks it LOCAL and gives its presenter class. Its
 * providePresenter asks the fragment's own factory method for a new instance, and its bind writes
 * the instance back into the fragment's package-private field. getPresenterFields lists both
 * entries, news feed first.
 */
package com.teldavia.android.ui.fragment;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.NewsFeedPresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedFragment$$PresentersBinder extends PresenterBinder<NewsFeedFragment> {

    public class mNewsFeedPresenterBinder extends PresenterField<NewsFeedFragment> {
        public mNewsFeedPresenterBinder() {
            super("mNewsFeedPresenter", PresenterType.LOCAL, null, NewsFeedPresenter.class);
        }

        @Override
        public void bind(NewsFeedFragment target, MvpPresenter presenter) {
            // The cast expects the object handed in to be a NewsFeedPresenter; any other type
            // throws ClassCastException.
            target.mNewsFeedPresenter = (NewsFeedPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(NewsFeedFragment target) {
            // Creation goes through the fragment, so the presenter is built around the fragment's
            // current activity.
            return target.provideNewsFeedPresenter();
        }
    }

    public class mPredictionBarPresenterBinder extends PresenterField<NewsFeedFragment> {
        public mPredictionBarPresenterBinder() {
            super("mPredictionBarPresenter", PresenterType.LOCAL, null, PredictionBarPresenter.class);
        }

        @Override
        public void bind(NewsFeedFragment target, MvpPresenter presenter) {
            target.mPredictionBarPresenter = (PredictionBarPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(NewsFeedFragment target) {
            return target.providePredictionBarPresenter();
        }
    }

    @Override
    public List<PresenterField<NewsFeedFragment>> getPresenterFields() {
        // A new list is built on each call, in the order the fields are declared.
        List<PresenterField<NewsFeedFragment>> presenters = new ArrayList<>();
        presenters.add(new mNewsFeedPresenterBinder());
        presenters.add(new mPredictionBarPresenterBinder());
        return presenters;
    }

}

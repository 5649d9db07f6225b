/*
 * Ties the fragment's three presenters to the MVP library's presenter binder. getPresenterFields
 * returns one PresenterField for each presenter, in the order profile, comments, prediction bar.
 * Each field gives the library three things: the field tag and presenter class it keys on, a way
 * to build a new instance by calling the fragment's matching provide method, and a way to write
 * the presenter back into the fragment's package-private field.
 */
package com.teldavia.android.ui.fragment;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.CommentsPresenter;
import com.teldavia.android.mvp.presenter.PlayerProfilePresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;

import java.util.ArrayList;
import java.util.List;

public class PlayerProfileFragment$$PresentersBinder extends PresenterBinder<PlayerProfileFragment> {

	@Override
	public List<PresenterField<PlayerProfileFragment>> getPresenterFields() {
		// The capacity of 3 matches the three fields added below.
		List<PresenterField<PlayerProfileFragment>> presenters = new ArrayList<>(3);

		presenters.add(new mPlayerProfilePresenterBinder());
		presenters.add(new mCommentsPresenterBinder());
		presenters.add(new mPredictionBarPresenterBinder());

		return presenters;
	}

	public class mPlayerProfilePresenterBinder extends PresenterField<PlayerProfileFragment> {
		@SuppressWarnings("unchecked")
		public mPlayerProfilePresenterBinder() {
			// The arguments are the field tag, LOCAL scope so each fragment gets its own
			// presenter, a null presenter id, and the class used to look up or build the instance.
			super(
				"mPlayerProfilePresenter",
				PresenterType.LOCAL,
				null,
				PlayerProfilePresenter.class
			);
		}

		@Override
		public void bind(PlayerProfileFragment target, MvpPresenter presenter) {
			// The cast relies on the library passing the presenter that providePresenter built for
			// this same field.
			target.mPlayerProfilePresenter = (PlayerProfilePresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(PlayerProfileFragment delegate) {
			// Builds a new presenter through the fragment's own @ProvidePresenter method.
			return delegate.providePlayerProfilePresenter();
		}

    }

	public class mCommentsPresenterBinder extends PresenterField<PlayerProfileFragment> {
		@SuppressWarnings("unchecked")
		public mCommentsPresenterBinder() {
			super(
				"mCommentsPresenter",
				PresenterType.LOCAL,
				null,
				CommentsPresenter.class
			);
		}

		@Override
		public void bind(PlayerProfileFragment target, MvpPresenter presenter) {
			target.mCommentsPresenter = (CommentsPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(PlayerProfileFragment delegate) {
			return delegate.provideCommentsPresenter();
		}

    }

	public class mPredictionBarPresenterBinder extends PresenterField<PlayerProfileFragment> {
		@SuppressWarnings("unchecked")
		public mPredictionBarPresenterBinder() {
			super(
				"mPredictionBarPresenter",
				PresenterType.LOCAL,
				null,
				PredictionBarPresenter.class
			);
		}

		@Override
		public void bind(PlayerProfileFragment target, MvpPresenter presenter) {
			target.mPredictionBarPresenter = (PredictionBarPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(PlayerProfileFragment delegate) {
			return delegate.providePredictionBarPresenter();
		}

    }

}

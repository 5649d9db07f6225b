/*
 * Tells the MVP library how to create and attach the activity's single presenter.
 * getPresenterFields returns one field descriptor, whose providePresenter builds the presenter
 * through the activity's factory method and whose bind stores it in the activity's presenter
 * field.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.PlayersScreenPresenter;

import java.util.ArrayList;
import java.util.List;

public class PlayersScreenActivity$$PresentersBinder extends PresenterBinder<PlayersScreenActivity> {

    public class presenterBinder extends PresenterField<PlayersScreenActivity> {
        public presenterBinder() {
            super("presenter", PresenterType.LOCAL, null, PlayersScreenPresenter.class);
        }

        @Override
        public void bind(PlayersScreenActivity target, MvpPresenter presenter) {
            // Unchecked cast: whatever presenter the library hands in must be a
            // PlayersScreenPresenter.
            target.presenter = (PlayersScreenPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(PlayersScreenActivity target) {
            // Uses the activity's @ProvidePresenter method, so the presenter is constructed with
            // the activity passed in.
            return target.providePlayersPresenter();
        }
    }

    @Override
    public List<PresenterField<PlayersScreenActivity>> getPresenterFields() {
        // A new list on every call, holding exactly one descriptor.
        List<PresenterField<PlayersScreenActivity>> presenters = new ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }
}

/*
 * Connects the activity's presenter field to Moxy's presenter binding: getPresenterFields returns
 * one field description for the field named "presenter", marked LOCAL with no tag and typed
 * ProfileEditPresenter. Its providePresenter method calls the activity's own factory method, and
 * bind stores the instance into the activity.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.ProfileEditPresenter;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditActivity$$PresentersBinder extends PresenterBinder<ProfileEditActivity> {

    public class presenterBinder extends PresenterField<ProfileEditActivity> {
        public presenterBinder() {
            super("presenter", PresenterType.LOCAL, null, ProfileEditPresenter.class);
        }

        @Override
        public void bind(ProfileEditActivity target, MvpPresenter presenter) {
            // The direct assignment needs the field to stay non-private, and the cast holds
            // because providePresenter builds a ProfileEditPresenter.
            target.presenter = (ProfileEditPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ProfileEditActivity target) {
            return target.provideProfileEditPresenter();
        }
    }

    @Override
    public List<PresenterField<ProfileEditActivity>> getPresenterFields() {
        List<PresenterField<ProfileEditActivity>> presenters = new ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }
}

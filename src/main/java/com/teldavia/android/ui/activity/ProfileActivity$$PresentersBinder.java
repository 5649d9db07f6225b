package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.ProfilePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects ProfileActivity's presenter field to the MVP library, which creates the presenter and
 * hands it back.
 */
public class ProfileActivity$$PresentersBinder extends PresenterBinder<ProfileActivity> {
    @Override
    public List<PresenterField<ProfileActivity>> getPresenterFields() {
        List<PresenterField<ProfileActivity>> list = new ArrayList<>();
        list.add(new presenterBinder());
        return list;
    }


    public class presenterBinder extends PresenterField<ProfileActivity> {
        public presenterBinder() {
            // The tag "presenter" names the target field. LOCAL ties the presenter to this view
            // instead of sharing it.
            super("presenter", PresenterType.LOCAL, null, ProfilePresenter.class);
        }

        @Override
        public void bind(ProfileActivity target, MvpPresenter presenter) {
            target.presenter = (ProfilePresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ProfileActivity target) {
            // The instance comes from the @ProvidePresenter method, which passes the activity in.
            return target.provideProfilePresenter();
        }
    }
}

/*
 * Supplies the Moxy MVP library with the two presenter fields of PlayerlineSignupActivity.
 * getPresenterFields returns one PresenterField per injected presenter, sign-up first and then
 * login. The library can call providePresenter on each to get an instance and bind to store it on
 * the activity. Both fields are declared LOCAL with a null tag. The login presenter comes from the
 * activity's own provider method, while the sign-up presenter is built with its no-argument
 * constructor.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.LoginPresenter;
import com.teldavia.android.mvp.presenter.SignUpPresenter;

import java.util.ArrayList;
import java.util.List;

public class PlayerlineSignupActivity$$PresentersBinder extends PresenterBinder<PlayerlineSignupActivity> {

    /**
     * Returns collection of {@link PresenterField}.
     * Each presenter field contains information about {@link InjectPresenter} annotation
     * and provide method for Presenter
     */
    @Override
    public List<PresenterField<PlayerlineSignupActivity>> getPresenterFields() {
        // A new list is built on every call, so callers never share the returned list.
        List<PresenterField<PlayerlineSignupActivity>> presenters = new ArrayList<>();
        presenters.add(new mSignUpPresenterBinder());
        presenters.add(new mLoginPresenterBinder());
        return presenters;
    }

    public  class mLoginPresenterBinder extends PresenterField<PlayerlineSignupActivity> {
        public mLoginPresenterBinder() {
            // The first argument is the activity field's name; the class argument matches the cast
            // done in bind.
            super("mLoginPresenter", PresenterType.LOCAL, null, LoginPresenter.class);
        }

        @Override
        public void bind(PlayerlineSignupActivity target, MvpPresenter presenter) {
            // The cast holds because providePresenter for this field always returns a
            // LoginPresenter.
            target.mLoginPresenter = (LoginPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(PlayerlineSignupActivity target) {
            // Delegates to the activity's @ProvidePresenter method, so the presenter is
            // constructed with the activity as its argument.
            return target.provideLoginPresenter();
        }
    }
    public  class mSignUpPresenterBinder extends PresenterField<PlayerlineSignupActivity> {

        public mSignUpPresenterBinder() {
            super("mSignUpPresenter", PresenterType.LOCAL, null, SignUpPresenter.class);
        }

        @Override
        public void bind(PlayerlineSignupActivity target, MvpPresenter presenter) {
            target.mSignUpPresenter = (SignUpPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(PlayerlineSignupActivity target) {
            // The activity has no provider method for this presenter, so a plain instance is
            // created here.
            return new SignUpPresenter();
        }
    }

}

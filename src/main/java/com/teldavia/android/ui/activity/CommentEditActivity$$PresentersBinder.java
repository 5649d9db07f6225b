/*
 * Tells the MVP library how to fill CommentEditActivity's presenter field. getPresenterFields
 * returns one descriptor, which gets a new instance from the activity's
 * provideCommentEditPresenter and then assigns it back into that field with a cast.
 */
package com.teldavia.android.ui.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.teldavia.android.mvp.presenter.CommentEditPresenter;

import java.util.ArrayList;
import java.util.List;

public class CommentEditActivity$$PresentersBinder extends PresenterBinder<CommentEditActivity> {

    @Override
    public List<PresenterField<CommentEditActivity>> getPresenterFields()
    {
        List<PresenterField<CommentEditActivity>> presenters = new ArrayList<>();
        presenters.add(new CommentEditActivity$$PresentersBinder.presenterBinder());
        return presenters;
    }


    public class presenterBinder extends PresenterField<CommentEditActivity>
    {
        public presenterBinder()
        {
            // Describes the field named "presenter" as LOCAL, with a null tag, holding a
            // CommentEditPresenter.
            super("presenter", PresenterType.LOCAL, null, CommentEditPresenter.class);
        }

        @Override
        public void bind(CommentEditActivity target, MvpPresenter presenter)
        {
            // The cast relies on the library passing in a CommentEditPresenter, as
            // providePresenter below supplies.
            target.presenter = (CommentEditPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(CommentEditActivity delegated)
        {
            return delegated.provideCommentEditPresenter();
        }
    }

}

/*
 * Records and forwards the sign-up screen's calls. Each method queues a command through
 * mViewCommands.beforeApply, calls every view in mViews, and then runs afterApply unless no view
 * was attached. Start, failure and form-error commands stay queued for replay to a view that
 * attaches later. successSignUp is never queued and reaches only the views present at the call.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

public class SignUpView$$State extends MvpViewState<SignUpView> implements SignUpView {
    @Override
    public void startSignUp() {
        StartSignUpCommand command = new StartSignUpCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (SignUpView view : mViews) {
            view.startSignUp();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void failedSignUp(ErrorType errorType, BaseServerEvent event) {
        // The failure command does not remove a queued start or form-error command, since each
        // class keeps its own entry; replay follows the order of their latest calls.
        FailedSignUpCommand command = new FailedSignUpCommand(errorType, event);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (SignUpView view : mViews) {
            view.failedSignUp(errorType, event);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showFormError(Integer errorStringRes) {
        // Only the latest form error is kept: showFormError(a) then showFormError(b) leaves one
        // command holding b. The Integer goes through unchanged, so null reaches the view as null.
        ShowFormErrorCommand command = new ShowFormErrorCommand(errorStringRes);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (SignUpView view : mViews) {
            view.showFormError(errorStringRes);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void successSignUp() {
        // SkipStrategy leaves nothing in the queue, so a success reported with no view attached is
        // lost rather than replayed.
        SuccessSignUpCommand command = new SuccessSignUpCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (SignUpView view : mViews) {
            view.successSignUp();
        }

        mViewCommands.afterApply(command);
    }

    public class StartSignUpCommand extends ViewCommand<SignUpView> {
        StartSignUpCommand() {
            super("startSignUp", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.startSignUp();
        }
    }

    public class FailedSignUpCommand extends ViewCommand<SignUpView> {
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedSignUpCommand(ErrorType errorType, BaseServerEvent event) {
            super("failedSignUp", AddToEndSingleStrategy.class);
            this.errorType = errorType;
            this.event = event;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.failedSignUp(errorType, event);
        }
    }

    public class ShowFormErrorCommand extends ViewCommand<SignUpView> {
        public final Integer error;

        ShowFormErrorCommand(Integer error) {
            super("showFormError", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showFormError(error);
        }
    }

    public class SuccessSignUpCommand extends ViewCommand<SignUpView> {
        SuccessSignUpCommand() {
            super("successSignUp", SkipStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.successSignUp();
        }
    }
}

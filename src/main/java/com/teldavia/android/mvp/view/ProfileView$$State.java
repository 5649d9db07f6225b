/*
 * Queues and forwards the profile screen's calls. Each method records a command with
 * mViewCommands.beforeApply, calls the same method on every view in mViews, and finishes with
 * afterApply, returning early when no view is attached. Progress, load and failure calls are kept
 * for replay to views that attach later. The two success calls use SkipStrategy and reach only the
 * views attached at the moment of the call.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

public class ProfileView$$State extends MvpViewState<ProfileView> implements ProfileView {
    @Override
    public void startLoadProfile() {
        // Start, failure and progress commands each keep their own single entry, so a restored
        // view replays them in the order of their latest calls.
        StartLoadProfileCommand command = new StartLoadProfileCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileView view : mViews) {
            view.startLoadProfile();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void failedLoadProfile(ErrorType errorType, BaseServerEvent event) {
        // errorType and event stay referenced by the queued command for replay until a later
        // failedLoadProfile replaces it.
        FailedLoadProfileCommand command = new FailedLoadProfileCommand(errorType, event);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileView view : mViews) {
            view.failedLoadProfile(errorType, event);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void successLoadedProfile() {
        // SkipStrategy does not queue this command. If no view is attached, the call is dropped
        // and a later view never learns that the profile loaded.
        SuccessLoadedProfileCommand command = new SuccessLoadedProfileCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileView view : mViews) {
            view.successLoadedProfile();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void successAccountDelete() {
        // The same skip rule applies here: an account deletion reported while no view is attached
        // reaches no view at all.
        SuccessAccountDeleteCommand command = new SuccessAccountDeleteCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileView view : mViews) {
            view.successAccountDelete();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        // Hide and show are different command classes, so each keeps its own latest entry. Calling
        // showProgress, hideProgress, showProgress leaves hide then show queued, and a restored
        // view ends with progress shown.
        HideProgressCommand command = new HideProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileView view : mViews) {
            view.hideProgress();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        for (ProfileView view : mViews) {
            view.showProgress();
        }

        mViewCommands.afterApply(command);
    }

    public class StartLoadProfileCommand extends ViewCommand<ProfileView> {
        StartLoadProfileCommand() {
            super("startLoadProfile", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.startLoadProfile();
        }
    }

    public class FailedLoadProfileCommand extends ViewCommand<ProfileView> {
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedLoadProfileCommand(ErrorType errorType, BaseServerEvent event) {
            super("failedLoadProfile", AddToEndSingleStrategy.class);
            this.errorType = errorType;
            this.event = event;
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.failedLoadProfile(errorType, event);
        }
    }

    public class SuccessLoadedProfileCommand extends ViewCommand<ProfileView> {
        SuccessLoadedProfileCommand() {
            // Skip matches the annotation on the interface method. With an add-to-end strategy, a
            // view would handle the success again on each restore.
            super("successLoadedProfile", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.successLoadedProfile();
        }
    }

    public class SuccessAccountDeleteCommand extends ViewCommand<ProfileView> {
        SuccessAccountDeleteCommand() {
            super("successAccountDelete", SkipStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.successAccountDelete();
        }
    }

    public class HideProgressCommand extends ViewCommand<ProfileView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class ShowProgressCommand extends ViewCommand<ProfileView> {
        ShowProgressCommand() {
            super("showProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProfileView mvpView) {
            mvpView.showProgress();
        }
    }
}

/*
 * Queues the login screen's calls and forwards them to each attached view, following the order of
 * beforeApply, then calling every view, then afterApply. The start, failure and form-error
 * commands use AddToEndSingleStrategy, so only the newest of each is replayed to a view that
 * attaches later. The success command uses SkipStrategy and is never queued.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

public class LoginView$$State extends MvpViewState<LoginView> implements LoginView {

  @Override
  public void startLogin() {
    StartLoginCommand startLoginCommand = new StartLoginCommand();
    mViewCommands.beforeApply(startLoginCommand);

    // When no view is attached, the loop and afterApply are skipped, and the queued command is
    // what carries the call to a later view.
    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LoginView view : mViews) {
      view.startLogin();
    }

    mViewCommands.afterApply(startLoginCommand);
  }

  @Override
  public void failedLogin(ErrorType errorType, BaseServerEvent event) {
    FailedLoginCommand failedLoginCommand = new FailedLoginCommand(errorType, event);
    mViewCommands.beforeApply(failedLoginCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LoginView view : mViews) {
      view.failedLogin(errorType, event);
    }

    mViewCommands.afterApply(failedLoginCommand);
  }

  @Override
  public void showFormError(Integer viewId) {
    // viewId is stored in the command's error field, so two errors before a view attaches, viewId
    // 10 then 20, leave only 20 queued.
    ShowFormErrorCommand showFormErrorCommand = new ShowFormErrorCommand(viewId);
    mViewCommands.beforeApply(showFormErrorCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LoginView view : mViews) {
      view.showFormError(viewId);
    }

    mViewCommands.afterApply(showFormErrorCommand);
  }

  @Override
  public void successLogin() {
    // Under SkipStrategy, beforeApply leaves the queue untouched, so calling this with no view
    // attached reaches no view, either now or on a later attach.
    SuccessLoginCommand successLoginCommand = new SuccessLoginCommand();
    mViewCommands.beforeApply(successLoginCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LoginView view : mViews) {
      view.successLogin();
    }

    mViewCommands.afterApply(successLoginCommand);
  }

  public class StartLoginCommand extends ViewCommand<LoginView> {
    StartLoginCommand() {
      super("startLogin", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(LoginView mvpView) {
      mvpView.startLogin();
    }
  }

  public class FailedLoginCommand extends ViewCommand<LoginView> {
    public final ErrorType errorType;
    /**
     * Kept by reference in the queue until a newer failedLogin replaces this command.
     */
    public final BaseServerEvent event;

    FailedLoginCommand(ErrorType errorType, BaseServerEvent event) {
      super("failedLogin", AddToEndSingleStrategy.class);
      this.errorType = errorType;
      this.event = event;
    }

    @Override
    public void apply(LoginView mvpView) {
      mvpView.failedLogin(errorType, event);
    }
  }

  public class ShowFormErrorCommand extends ViewCommand<LoginView> {
    /**
     * A boxed Integer passed through as is, so a null viewId reaches the view unchanged.
     */
    public final Integer error;

    ShowFormErrorCommand(Integer error) {
      super("showFormError", AddToEndSingleStrategy.class);
      this.error = error;
    }

    @Override
    public void apply(LoginView mvpView) {
      mvpView.showFormError(error);
    }
  }

  public class SuccessLoginCommand extends ViewCommand<LoginView> {
    SuccessLoginCommand() {
      super("successLogin", SkipStrategy.class);
    }

    @Override
    public void apply(LoginView mvpView) {
      mvpView.successLogin();
    }
  }
}

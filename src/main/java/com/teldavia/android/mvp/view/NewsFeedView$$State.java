/*
 * Records each call on the news feed screen as a command in the view-state queue and forwards it
 * to the views in mViews, so that a view attaching later is brought up to date by replaying the
 * queue through each command's apply. Every public method follows the same order: build the
 * command, beforeApply, call each view, afterApply. Every command except
 * SuccessLoadNewsFeedCommand uses AddToEndSingleStrategy. adLoaded, adFailed and hideProgress are
 * not declared in NewsFeedView itself, so they come from its parent interface.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

public class NewsFeedView$$State extends MvpViewState<NewsFeedView> implements NewsFeedView {

  @Override
  public void startLoadNewsFeed() {
    StartLoadNewsFeedCommand startLoadNewsFeedCommand = new StartLoadNewsFeedCommand();
    // Queued first, so the call survives when no view is attached and the method returns early
    // below.
    mViewCommands.beforeApply(startLoadNewsFeedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFeedView view : mViews) {
      view.startLoadNewsFeed();
    }

    mViewCommands.afterApply(startLoadNewsFeedCommand);
  }

  @Override
  public void failedLoadNewsFeed(ErrorType errorType, BaseServerEvent event) {
    FailedLoadNewsFeedCommand failedLoadNewsFeedCommand = new FailedLoadNewsFeedCommand(errorType, event);
    mViewCommands.beforeApply(failedLoadNewsFeedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFeedView view : mViews) {
      view.failedLoadNewsFeed(errorType, event);
    }

    mViewCommands.afterApply(failedLoadNewsFeedCommand);
  }

  @Override
  public void successLoadNewsFeed() {
    // SkipStrategy leaves the queue unchanged, so after startLoadNewsFeed and then
    // successLoadNewsFeed, a view attaching later is replayed startLoadNewsFeed but not this call.
    SuccessLoadNewsFeedCommand successLoadNewsFeedCommand = new SuccessLoadNewsFeedCommand();
    mViewCommands.beforeApply(successLoadNewsFeedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFeedView view : mViews) {
      view.successLoadNewsFeed();
    }

    mViewCommands.afterApply(successLoadNewsFeedCommand);
  }

  @Override
  public void emptyNewsFeedLoaded() {
    // Kept as its own queued entry apart from the start and failure commands, since each command
    // class keeps only its newest instance.
    EmptyNewsFeedLoadedCommand emptyNewsFeedLoadedCommand = new EmptyNewsFeedLoadedCommand();
    mViewCommands.beforeApply(emptyNewsFeedLoadedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFeedView view : mViews) {
      view.emptyNewsFeedLoaded();
    }

    mViewCommands.afterApply(emptyNewsFeedLoadedCommand);
  }

  @Override
  public void adLoaded() {
    // adLoaded and adFailed are separate commands, so both can sit in the queue at once; after
    // adLoaded, adFailed, adLoaded the queue holds adFailed then adLoaded, and a view attaching
    // late receives them in that order.
    AdLoadedCommand adLoadedCommand = new AdLoadedCommand();
    mViewCommands.beforeApply(adLoadedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFeedView view : mViews) {
      view.adLoaded();
    }

    mViewCommands.afterApply(adLoadedCommand);
  }

  @Override
  public void adFailed() {
    AdFailedCommand adFailedCommand = new AdFailedCommand();
    mViewCommands.beforeApply(adFailedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFeedView view : mViews) {
      view.adFailed();
    }

    mViewCommands.afterApply(adFailedCommand);
  }

  @Override
  public void hideProgress() {
    HideProgressCommand hideProgressCommand = new HideProgressCommand();
    mViewCommands.beforeApply(hideProgressCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFeedView view : mViews) {
      view.hideProgress();
    }

    mViewCommands.afterApply(hideProgressCommand);
  }

  /**
   * The tag and strategy passed to ViewCommand decide how beforeApply treats this command, and
   * apply is the replay path.
   */
  public class StartLoadNewsFeedCommand extends ViewCommand<NewsFeedView> {
    StartLoadNewsFeedCommand() {
      super("startLoadNewsFeed", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFeedView mvpView) {
      mvpView.startLoadNewsFeed();
    }
  }

  public class FailedLoadNewsFeedCommand extends ViewCommand<NewsFeedView> {
    /**
     * Both arguments are stored by reference and handed back unchanged on replay, and a newer
     * failure replaces this whole command.
     */
    public final ErrorType errorType;
    public final BaseServerEvent event;

    FailedLoadNewsFeedCommand(ErrorType errorType, BaseServerEvent event) {
      super("failedLoadNewsFeed", AddToEndSingleStrategy.class);
      this.errorType = errorType;
      this.event = event;
    }

    @Override
    public void apply(NewsFeedView mvpView) {
      mvpView.failedLoadNewsFeed(errorType, event);
    }
  }

  public class SuccessLoadNewsFeedCommand extends ViewCommand<NewsFeedView> {
    /**
     * SkipStrategy here takes precedence over the class-level strategy of the view interface for
     * this one call.
     */
    SuccessLoadNewsFeedCommand() {
      super("successLoadNewsFeed", SkipStrategy.class);
    }

    @Override
    public void apply(NewsFeedView mvpView) {
      mvpView.successLoadNewsFeed();
    }
  }

  public class EmptyNewsFeedLoadedCommand extends ViewCommand<NewsFeedView> {
    EmptyNewsFeedLoadedCommand() {
      super("emptyNewsFeedLoaded", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFeedView mvpView) {
      mvpView.emptyNewsFeedLoaded();
    }
  }

  public class AdLoadedCommand extends ViewCommand<NewsFeedView> {
    AdLoadedCommand() {
      super("adLoaded", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFeedView mvpView) {
      mvpView.adLoaded();
    }
  }

  public class AdFailedCommand extends ViewCommand<NewsFeedView> {
    AdFailedCommand() {
      super("adFailed", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFeedView mvpView) {
      mvpView.adFailed();
    }
  }

  public class HideProgressCommand extends ViewCommand<NewsFeedView> {
    HideProgressCommand() {
      super("hideProgress", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFeedView mvpView) {
      mvpView.hideProgress();
    }
  }
}

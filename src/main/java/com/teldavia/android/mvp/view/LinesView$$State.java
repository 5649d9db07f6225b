/*
 * Records each call on the lines screen as a command in the view-state queue and forwards it to
 * the views currently attached, so that a view attaching later can be brought up to date by
 * replaying the queue. Every public method follows the same order: build its command, pass it to
 * mViewCommands.beforeApply, call the same method on each view in mViews, then call afterApply.
 * Each command class keeps the call's arguments, and its apply re-issues the call on one view. All
 * seven commands use AddToEndSingleStrategy, so the queue holds at most the newest instance of
 * each.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

public class LinesView$$State extends MvpViewState<LinesView> implements LinesView {

  @Override
  public void startLoadLines() {
    StartLoadLinesCommand startLoadLinesCommand = new StartLoadLinesCommand();
    // beforeApply runs before the empty check so that the command is queued even when no view is
    // attached; a view attaching later receives it through the command's apply.
    mViewCommands.beforeApply(startLoadLinesCommand);

    // With no views attached, the method returns before afterApply, and the call reaches a view
    // only when the queue is replayed.
    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LinesView view : mViews) {
      view.startLoadLines();
    }

    mViewCommands.afterApply(startLoadLinesCommand);
  }

  @Override
  public void failedLoadLines(ErrorType errorType, BaseServerEvent event) {
    FailedLoadLinesCommand failedLoadLinesCommand = new FailedLoadLinesCommand(errorType, event);
    mViewCommands.beforeApply(failedLoadLinesCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LinesView view : mViews) {
      view.failedLoadLines(errorType, event);
    }

    mViewCommands.afterApply(failedLoadLinesCommand);
  }

  @Override
  public void successLoadLines() {
    // Queued commands replay in queue order: after startLoadLines and then successLoadLines the
    // queue is start, success, and a second startLoadLines removes the old entry and appends
    // itself, giving success, start.
    SuccessLoadLinesCommand successLoadLinesCommand = new SuccessLoadLinesCommand();
    mViewCommands.beforeApply(successLoadLinesCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LinesView view : mViews) {
      view.successLoadLines();
    }

    mViewCommands.afterApply(successLoadLinesCommand);
  }

  @Override
  public void emptyLinesLoaded(String text) {
    EmptyLinesLoadedCommand emptyLinesLoadedCommand = new EmptyLinesLoadedCommand(text);
    mViewCommands.beforeApply(emptyLinesLoadedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LinesView view : mViews) {
      view.emptyLinesLoaded(text);
    }

    mViewCommands.afterApply(emptyLinesLoadedCommand);
  }

  @Override
  public void onLineSelected(int position) {
    // Two selections made before any view attaches, positions 2 then 5, leave a single
    // OnLineSelectedCommand holding 5, so the attaching view is told only about 5.
    OnLineSelectedCommand onLineSelectedCommand = new OnLineSelectedCommand(position);
    mViewCommands.beforeApply(onLineSelectedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LinesView view : mViews) {
      view.onLineSelected(position);
    }

    mViewCommands.afterApply(onLineSelectedCommand);
  }

  @Override
  public void onGameRangeSelected(int position) {
    OnGameRangeSelectedCommand onGameRangeSelectedCommand= new OnGameRangeSelectedCommand(position);
    mViewCommands.beforeApply(onGameRangeSelectedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LinesView view : mViews) {
      view.onGameRangeSelected(position);
    }

    mViewCommands.afterApply(onGameRangeSelectedCommand);
  }

  /**
   * hideProgress is not declared in LinesView itself, so it comes from an inherited view
   * interface, but its queueing here still follows the strategy set in HideProgressCommand.
   */
  @Override
  public void hideProgress() {
    HideProgressCommand hideProgressCommand = new HideProgressCommand();
    mViewCommands.beforeApply(hideProgressCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (LinesView view : mViews) {
      view.hideProgress();
    }

    mViewCommands.afterApply(hideProgressCommand);
  }

  /**
   * Each command passes its method name as the tag and its strategy class to ViewCommand, and
   * replay calls apply with the attaching view.
   */
  public class StartLoadLinesCommand extends ViewCommand<LinesView> {
    StartLoadLinesCommand() {
      super("startLoadLines", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(LinesView mvpView) {
      mvpView.startLoadLines();
    }
  }

  public class FailedLoadLinesCommand extends ViewCommand<LinesView> {
    /**
     * Held by reference and passed unchanged to the view on each replay until a newer failure
     * replaces this command.
     */
    public final ErrorType errorType;
    public final BaseServerEvent event;

    FailedLoadLinesCommand(ErrorType errorType, BaseServerEvent event) {
      super("failedLoadLines", AddToEndSingleStrategy.class);
      this.errorType = errorType;
      this.event = event;
    }

    @Override
    public void apply(LinesView mvpView) {
      mvpView.failedLoadLines(errorType, event);
    }
  }

  public class SuccessLoadLinesCommand extends ViewCommand<LinesView> {
    SuccessLoadLinesCommand() {
      super("successLoadLines", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(LinesView mvpView) {
      mvpView.successLoadLines();
    }
  }

  public class EmptyLinesLoadedCommand extends ViewCommand<LinesView> {
    public final String emptyText;

    EmptyLinesLoadedCommand(String emptyText) {
      super("emptyLinesLoaded", AddToEndSingleStrategy.class);
      this.emptyText = emptyText;
    }

    @Override
    public void apply(LinesView mvpView) {
      mvpView.emptyLinesLoaded(emptyText);
    }
  }

  public class OnLineSelectedCommand extends ViewCommand<LinesView> {
    public final int position;

    OnLineSelectedCommand(int position) {
      super("onLineSelected", AddToEndSingleStrategy.class);
      this.position = position;
    }

    @Override
    public void apply(LinesView mvpView) {
      mvpView.onLineSelected(position);
    }
  }

  public class OnGameRangeSelectedCommand extends ViewCommand<LinesView> {
    public final int position;

    OnGameRangeSelectedCommand(int position) {
      super("onGameRangeSelected", AddToEndSingleStrategy.class);
      this.position = position;
    }

    @Override
    public void apply(LinesView mvpView) {
      mvpView.onGameRangeSelected(position);
    }
  }

  public class HideProgressCommand extends ViewCommand<LinesView> {
    HideProgressCommand() {
      super("hideProgress", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(LinesView mvpView) {
      mvpView.hideProgress();
    }
  }
}

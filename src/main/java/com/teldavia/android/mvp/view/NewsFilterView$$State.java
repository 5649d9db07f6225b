/*
 * Forwards the news filter screen's calls to every attached view and records them in the
 * view-state queue, so that a view attaching later receives the queued calls again. Each method
 * builds its command, passes it to mViewCommands.beforeApply, calls the method on each view in
 * mViews and then calls afterApply, and the early return when there are no views leaves only the
 * queued copy. Each command's apply re-issues its call during replay, and the strategy class given
 * to its constructor decides whether beforeApply queues it.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;

/**
 * The six state commands keep at most one queued copy each, chosen by its tag. The login prompt
 * and the Pro dialog are one-shot calls and are never queued.
 */
public class NewsFilterView$$State extends MvpViewState<NewsFilterView> implements NewsFilterView {

  @Override
  public void onSelectedAllNews() {
    // The four selection calls are separate command classes, so selecting all news, then followed
    // only, then all news again leaves followed-only then all-news in the queue, and a view
    // attaching late replays them in that order, ending on all news.
    OnSelectedAllNewsCommand onSelectedAllNewsCommand = new OnSelectedAllNewsCommand();
    // Recorded before the view check so that the selection survives a period with no attached
    // view.
    mViewCommands.beforeApply(onSelectedAllNewsCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFilterView view : mViews) {
      view.onSelectedAllNews();
    }

    mViewCommands.afterApply(onSelectedAllNewsCommand);
  }

  @Override
  public void onSelectedFollowedNewsOnly() {
    OnSelectedFollowedNewsOnlyCommand onSelectedFollowedNewsOnlyCommand = new OnSelectedFollowedNewsOnlyCommand();
    mViewCommands.beforeApply(onSelectedFollowedNewsOnlyCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFilterView view : mViews) {
      view.onSelectedFollowedNewsOnly();
    }

    mViewCommands.afterApply(onSelectedFollowedNewsOnlyCommand);
  }

  @Override
  public void onSelectedPlayerPosition() {
    OnSelectedPlayerPositionCommand onSelectedPlayerPositionCommand = new OnSelectedPlayerPositionCommand();
    mViewCommands.beforeApply(onSelectedPlayerPositionCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFilterView view : mViews) {
      view.onSelectedPlayerPosition();
    }

    mViewCommands.afterApply(onSelectedPlayerPositionCommand);
  }

  @Override
  public void onSelectedNewsSource() {
    OnSelectedNewsSourceCommand onSelectedNewsSourceCommand = new OnSelectedNewsSourceCommand();
    mViewCommands.beforeApply(onSelectedNewsSourceCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFilterView view : mViews) {
      view.onSelectedNewsSource();
    }

    mViewCommands.afterApply(onSelectedNewsSourceCommand);
  }

  @Override
  public void askLogin() {
    // SkipStrategy means beforeApply and afterApply leave the queue as it is, so a prompt raised
    // while no view is attached is lost rather than shown later.
    AskLoginCommand askLoginCommand = new AskLoginCommand();
    mViewCommands.beforeApply(askLoginCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFilterView view : mViews) {
      view.askLogin();
    }

    mViewCommands.afterApply(askLoginCommand);
  }

  @Override
  public void showProRequiredDialog() {
    // As with askLogin, a view attaching after this call never receives the dialog.
    ShowProRequiredDialogCommand showProRequiredDialogCommand = new ShowProRequiredDialogCommand();
    mViewCommands.beforeApply(showProRequiredDialogCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFilterView view : mViews) {
      view.showProRequiredDialog();
    }

    mViewCommands.afterApply(showProRequiredDialogCommand);
  }

  @Override
  public void checkSaveButtonState() {
    // Repeated checks collapse to one queued entry, so a view attaching late re-runs the check
    // once, at the queue position of the last call.
    CheckSaveButtonStateCommand checkSaveButtonStateCommand = new CheckSaveButtonStateCommand();
    mViewCommands.beforeApply(checkSaveButtonStateCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFilterView view : mViews) {
      view.checkSaveButtonState();
    }

    mViewCommands.afterApply(checkSaveButtonStateCommand);
  }

  @Override
  public void onFilterDataSaved() {
    // Queued like the selection commands, so it stays after any selection called earlier, while a
    // selection made after the save is appended behind it.
    OnFilterDataSavedCommand onFilterDataSavedCommand = new OnFilterDataSavedCommand();
    mViewCommands.beforeApply(onFilterDataSavedCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for (NewsFilterView view : mViews) {
      view.onFilterDataSaved();
    }

    mViewCommands.afterApply(onFilterDataSavedCommand);
  }

  /**
   * The tag string names the method and the strategy class decides queueing, and apply is called
   * with the attaching view on each replay.
   */
  public class OnSelectedAllNewsCommand extends ViewCommand<NewsFilterView> {
    OnSelectedAllNewsCommand() {
      super("onSelectedAllNews", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFilterView mvpView) {
      mvpView.onSelectedAllNews();
    }
  }

  public class OnSelectedFollowedNewsOnlyCommand extends ViewCommand<NewsFilterView> {
    OnSelectedFollowedNewsOnlyCommand() {
      super("onSelectedFollowedNewsOnly", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFilterView mvpView) {
      mvpView.onSelectedFollowedNewsOnly();
    }
  }

  public class OnSelectedPlayerPositionCommand extends ViewCommand<NewsFilterView> {
    OnSelectedPlayerPositionCommand() {
      super("onSelectedPlayerPosition", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFilterView mvpView) {
      mvpView.onSelectedPlayerPosition();
    }
  }

  public class OnSelectedNewsSourceCommand extends ViewCommand<NewsFilterView> {
    OnSelectedNewsSourceCommand() {
      super("onSelectedNewsSource", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFilterView mvpView) {
      mvpView.onSelectedNewsSource();
    }
  }

  public class AskLoginCommand extends ViewCommand<NewsFilterView> {
    AskLoginCommand() {
      // This matches the method-level SkipStrategy annotation on askLogin in the view interface.
      super("askLogin", SkipStrategy.class);
    }

    @Override
    public void apply(NewsFilterView mvpView) {
      mvpView.askLogin();
    }
  }

  public class ShowProRequiredDialogCommand extends ViewCommand<NewsFilterView> {
    ShowProRequiredDialogCommand() {
      super("showProRequiredDialog", SkipStrategy.class);
    }

    @Override
    public void apply(NewsFilterView mvpView) {
      mvpView.showProRequiredDialog();
    }
  }

  public class CheckSaveButtonStateCommand extends ViewCommand<NewsFilterView> {
    CheckSaveButtonStateCommand() {
      super("checkSaveButtonState", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFilterView mvpView) {
      mvpView.checkSaveButtonState();
    }
  }

  public class OnFilterDataSavedCommand extends ViewCommand<NewsFilterView> {
    OnFilterDataSavedCommand() {
      super("onFilterDataSaved", AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(NewsFilterView mvpView) {
      mvpView.onFilterDataSaved();
    }
  }
}

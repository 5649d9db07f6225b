/*
 * Stands in for every attached ExpertsView. Each interface method wraps its arguments in a command
 * object and records it in the inherited queue, mViewCommands. It then forwards the same call to
 * each view currently held in mViews. The queue keeps commands even when no view is attached, so a
 * view that attaches later is brought up to date by having the queued commands applied to it in
 * order. Every command here uses AddToEndSingleStrategy, so the queue holds at most one command of
 * each kind, the most recent, at the end of the list.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * Implementing ExpertsView lets this object be used wherever that view is expected. mViews and
 * mViewCommands come from MvpViewState and are shared by every method below.
 */
public class ExpertsView$$State extends MvpViewState<ExpertsView> implements ExpertsView {

    public ExpertsView$$State()
    {
        super();
    }

    /**
     * The command is queued first and delivered second. beforeApply records it even when no view
     * is attached, so the early return below loses nothing. Example with no view attached:
     * startLoadExperts then successLoadExperts leaves [start, success]. Calling startLoadExperts
     * again drops the old start and gives [success, start], so a view attaching then ends in the
     * loading state.
     */
    public void startLoadExperts()
    {
        StartLoadExpertsCommand startLoadExpertsCommand = new StartLoadExpertsCommand();
        mViewCommands.beforeApply(startLoadExpertsCommand);

        // A null or empty mViews means no view is attached. afterApply is then skipped, so it only
        // runs for commands that were actually delivered.
        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(ExpertsView expertsView$$view : mViews) 
        {
            expertsView$$view.startLoadExperts();
        }

        // afterApply lets the strategy adjust the queue once delivery is done. With
        // AddToEndSingleStrategy the command stays queued for later replay.
        mViewCommands.afterApply(startLoadExpertsCommand);
    }

    /**
     * type and event are stored by reference in the command. The same objects reach every current
     * view, and any view that attaches while the command is still queued.
     */
    public void failedLoadExperts(ErrorType type, BaseServerEvent event)
    {
        FailedLoadExpertsCommand failedLoadExpertsCommand = new FailedLoadExpertsCommand(type, event);
        mViewCommands.beforeApply(failedLoadExpertsCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(ExpertsView expertsView$$view : mViews) 
        {
            expertsView$$view.failedLoadExperts(type, event);
        }

        mViewCommands.afterApply(failedLoadExpertsCommand);
    }

    public void successLoadExperts()
    {
        SuccessLoadExpertsCommand successLoadExpertsCommand = new SuccessLoadExpertsCommand();
        mViewCommands.beforeApply(successLoadExpertsCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(ExpertsView expertsView$$view : mViews) 
        {
            expertsView$$view.successLoadExperts();
        }

        mViewCommands.afterApply(successLoadExpertsCommand);
    }

    public void emptyExpertsLoaded(String emptyText)
    {
        EmptyExpertsLoadedCommand emptyExpertsLoadedCommand = new EmptyExpertsLoadedCommand(emptyText);
        mViewCommands.beforeApply(emptyExpertsLoadedCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(ExpertsView expertsView$$view : mViews) 
        {
            expertsView$$view.emptyExpertsLoaded(emptyText);
        }

        mViewCommands.afterApply(emptyExpertsLoadedCommand);
    }

    /**
     * Only the latest position survives in the queue. With no view attached, onExpertSelected(2)
     * then onExpertSelected(5) leaves a single command, and an attaching view receives only
     * onExpertSelected(5).
     */
    public void onExpertSelected(int position)
    {
        OnExpertSelectedCommand onExpertSelectedCommand = new OnExpertSelectedCommand(position);
        mViewCommands.beforeApply(onExpertSelectedCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(ExpertsView expertsView$$view : mViews) 
        {
            expertsView$$view.onExpertSelected(position);
        }

        mViewCommands.afterApply(onExpertSelectedCommand);
    }

    /**
     * Each command class is its own kind, so this does not replace a queued expert selection. Both
     * selections are replayed.
     */
    public void onGameRangeSelected(int position)
    {
        OnGameRangeSelectedCommand onGameRangeSelectedCommand = new OnGameRangeSelectedCommand(position);
        mViewCommands.beforeApply(onGameRangeSelectedCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(ExpertsView expertsView$$view : mViews) 
        {
            expertsView$$view.onGameRangeSelected(position);
        }

        mViewCommands.afterApply(onGameRangeSelectedCommand);
    }

    public void clearListOnServerException()
    {
        ClearListOnServerExceptionCommand clearListOnServerExceptionCommand = new ClearListOnServerExceptionCommand();
        mViewCommands.beforeApply(clearListOnServerExceptionCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(ExpertsView expertsView$$view : mViews) 
        {
            expertsView$$view.clearListOnServerException();
        }

        mViewCommands.afterApply(clearListOnServerExceptionCommand);
    }

    /**
     * hideProgress is not declared in ExpertsView itself, so it comes from BaseMvpView. It is
     * still queued and replayed like the calls above.
     */
    public void hideProgress()
    {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(ExpertsView expertsView$$view : mViews) 
        {
            expertsView$$view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    /**
     * Replay record for startLoadExperts. The string passed to super is the command's tag, and
     * AddToEndSingleStrategy decides where the command sits in the queue.
     */
    public class StartLoadExpertsCommand extends ViewCommand<ExpertsView> 
    {

        StartLoadExpertsCommand()
        {
            super("startLoadExperts", AddToEndSingleStrategy.class);
        }

        /**
         * The queue calls apply when restoring a newly attached view. It makes the same call the
         * outer method makes live.
         */
        @Override
        public void apply(ExpertsView mvpView)
        {
            mvpView.startLoadExperts();
        }
    }

    /**
     * Keeps the error type and server event so that a replay reproduces the failure with its
     * original arguments.
     */
    public class FailedLoadExpertsCommand extends ViewCommand<ExpertsView> 
    {
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedLoadExpertsCommand(ErrorType type, BaseServerEvent event)
        {
            super("failedLoadExperts", AddToEndSingleStrategy.class);
            errorType = type;
            this.event = event;
        }

        @Override
        public void apply(ExpertsView mvpView)
        {
            mvpView.failedLoadExperts(errorType, event);
        }
    }

    public class SuccessLoadExpertsCommand extends ViewCommand<ExpertsView> 
    {

        SuccessLoadExpertsCommand()
        {
            super("successLoadExperts", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ExpertsView mvpView)
        {
            mvpView.successLoadExperts();
        }
    }

    public class EmptyExpertsLoadedCommand extends ViewCommand<ExpertsView> 
    {
        public final String emptyText;

        EmptyExpertsLoadedCommand(String emptyText)
        {
            super("emptyExpertsLoaded", AddToEndSingleStrategy.class);
            this.emptyText = emptyText;
        }

        @Override
        public void apply(ExpertsView mvpView)
        {
            mvpView.emptyExpertsLoaded(emptyText);
        }
    }

    /**
     * The position is fixed at construction. A replay always selects the position that was current
     * when the command was queued, even if the list has changed since.
     */
    public class OnExpertSelectedCommand extends ViewCommand<ExpertsView> 
    {
        public final int position;

        OnExpertSelectedCommand(int position)
        {
            super("onExpertSelected", AddToEndSingleStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(ExpertsView mvpView)
        {
            mvpView.onExpertSelected(position);
        }
    }

    public class OnGameRangeSelectedCommand extends ViewCommand<ExpertsView> 
    {
        public final int position;

        OnGameRangeSelectedCommand(int position)
        {
            super("onGameRangeSelected", AddToEndSingleStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(ExpertsView mvpView)
        {
            mvpView.onGameRangeSelected(position);
        }
    }

    public class ClearListOnServerExceptionCommand extends ViewCommand<ExpertsView> 
    {

        ClearListOnServerExceptionCommand()
        {
            super("clearListOnServerException", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ExpertsView mvpView)
        {
            mvpView.clearListOnServerException();
        }
    }

    /**
     * Carries no arguments, so any hideProgress call replaces the previous one in the queue.
     */
    public class HideProgressCommand extends ViewCommand<ExpertsView> 
    {

        HideProgressCommand()
        {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ExpertsView mvpView)
        {
            mvpView.hideProgress();
        }
    }

}

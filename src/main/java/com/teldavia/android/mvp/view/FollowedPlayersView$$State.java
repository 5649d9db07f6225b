/*
 * Mirrors every attached FollowedPlayersView. Each call becomes a command that is stored in
 * mViewCommands and then delivered to each view in mViews. Stored commands are applied in order to
 * a view when it attaches, so loading, removing players and toggling notifications can all be
 * restored after the view is recreated. With AddToEndSingleStrategy the queue keeps only the
 * newest command of each kind, and moves it to the end. The queue's order therefore decides which
 * state a replayed view ends in.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.mvp.utils.ErrorType;

/**
 * mViews and mViewCommands are inherited from MvpViewState and shared by every method here.
 */
public class FollowedPlayersView$$State extends MvpViewState<FollowedPlayersView> implements FollowedPlayersView {

    public FollowedPlayersView$$State()
    {
        super();
    }

    /**
     * Queues before delivering, so the call is kept even with no view attached. Example:
     * startRemovePlayers, onRemovedPlayers and onFinilizedRemovingPlayers leave three commands in
     * that order. Calling startRemovePlayers again moves it to the end, so a late view replays the
     * finished removal and then the start of a new one.
     */
    public void startLoadFollowedPlayers()
    {
        StartLoadFollowedPlayersCommand startLoadFollowedPlayersCommand = new StartLoadFollowedPlayersCommand();
        mViewCommands.beforeApply(startLoadFollowedPlayersCommand);

        // With no attached view, the command stays queued and afterApply is skipped.
        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.startLoadFollowedPlayers();
        }

        // With AddToEndSingleStrategy the command stays in the queue after delivery, ready for
        // views that attach later.
        mViewCommands.afterApply(startLoadFollowedPlayersCommand);
    }

    /**
     * A single failure command kind serves this view. A second failedApiRequest replaces the first
     * in the queue, so only the latest error type and event are replayed.
     */
    public void failedApiRequest(ErrorType type, BaseServerEvent event)
    {
        FailedApiRequestCommand failedApiRequestCommand = new FailedApiRequestCommand(type, event);
        mViewCommands.beforeApply(failedApiRequestCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.failedApiRequest(type, event);
        }

        mViewCommands.afterApply(failedApiRequestCommand);
    }

    public void successLoadFollowedPlayers()
    {
        SuccessLoadFollowedPlayersCommand successLoadFollowedPlayersCommand = new SuccessLoadFollowedPlayersCommand();
        mViewCommands.beforeApply(successLoadFollowedPlayersCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.successLoadFollowedPlayers();
        }

        mViewCommands.afterApply(successLoadFollowedPlayersCommand);
    }

    /**
     * Takes no argument, unlike the empty-result call on the experts view, so a replay shows the
     * empty state without any text supplied here.
     */
    public void emptyFollowedPlayers()
    {
        EmptyFollowedPlayersCommand emptyFollowedPlayersCommand = new EmptyFollowedPlayersCommand();
        mViewCommands.beforeApply(emptyFollowedPlayersCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.emptyFollowedPlayers();
        }

        mViewCommands.afterApply(emptyFollowedPlayersCommand);
    }

    public void onRemovedPlayers()
    {
        OnRemovedPlayersCommand onRemovedPlayersCommand = new OnRemovedPlayersCommand();
        mViewCommands.beforeApply(onRemovedPlayersCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.onRemovedPlayers();
        }

        mViewCommands.afterApply(onRemovedPlayersCommand);
    }

    public void startRemovePlayers()
    {
        StartRemovePlayersCommand startRemovePlayersCommand = new StartRemovePlayersCommand();
        mViewCommands.beforeApply(startRemovePlayersCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.startRemovePlayers();
        }

        mViewCommands.afterApply(startRemovePlayersCommand);
    }

    public void onFinilizedRemovingPlayers()
    {
        OnFinilizedRemovingPlayersCommand onFinilizedRemovingPlayersCommand = new OnFinilizedRemovingPlayersCommand();
        mViewCommands.beforeApply(onFinilizedRemovingPlayersCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.onFinilizedRemovingPlayers();
        }

        mViewCommands.afterApply(onFinilizedRemovingPlayersCommand);
    }

    /**
     * Queued apart from successEnableDisableNotifications, so a late view can be given the start
     * of a toggle and then its success, in the order they were called.
     */
    public void startEnableDisableNotifications()
    {
        StartEnableDisableNotificationsCommand startEnableDisableNotificationsCommand = new StartEnableDisableNotificationsCommand();
        mViewCommands.beforeApply(startEnableDisableNotificationsCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.startEnableDisableNotifications();
        }

        mViewCommands.afterApply(startEnableDisableNotificationsCommand);
    }

    /**
     * Only the newest result survives the queue. With no view attached, (true, "a") followed by
     * (false, "b") leaves one command. An attaching view receives only (false, "b") and never
     * learns of player "a".
     */
    public void successEnableDisableNotifications(boolean isEnable, String playerId)
    {
        SuccessEnableDisableNotificationsCommand successEnableDisableNotificationsCommand = new SuccessEnableDisableNotificationsCommand(isEnable, playerId);
        mViewCommands.beforeApply(successEnableDisableNotificationsCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.successEnableDisableNotifications(isEnable, playerId);
        }

        mViewCommands.afterApply(successEnableDisableNotificationsCommand);
    }

    /**
     * Not declared in FollowedPlayersView, so it is inherited from BaseMvpView. It is queued and
     * replayed like the rest.
     */
    public void hideProgress()
    {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        mViewCommands.beforeApply(hideProgressCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(FollowedPlayersView followedPlayersView$$view : mViews) 
        {
            followedPlayersView$$view.hideProgress();
        }

        mViewCommands.afterApply(hideProgressCommand);
    }

    /**
     * Replay record for startLoadFollowedPlayers. The tag is the method name, and the strategy
     * class controls the command's place in the queue.
     */
    public class StartLoadFollowedPlayersCommand extends ViewCommand<FollowedPlayersView> 
    {

        StartLoadFollowedPlayersCommand()
        {
            super("startLoadFollowedPlayers", AddToEndSingleStrategy.class);
        }

        /**
         * Called by the queue when a view attaches. It repeats the call the outer method made
         * live.
         */
        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.startLoadFollowedPlayers();
        }
    }

    /**
     * The error type and event are kept by reference. They stay reachable as long as this command
     * remains queued.
     */
    public class FailedApiRequestCommand extends ViewCommand<FollowedPlayersView> 
    {
        public final ErrorType errorType;
        public final BaseServerEvent event;

        FailedApiRequestCommand(ErrorType type, BaseServerEvent event)
        {
            super("failedApiRequest", AddToEndSingleStrategy.class);
            errorType = type;
            this.event = event;
        }

        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.failedApiRequest(errorType, event);
        }
    }

    public class SuccessLoadFollowedPlayersCommand extends ViewCommand<FollowedPlayersView> 
    {

        SuccessLoadFollowedPlayersCommand()
        {
            super("successLoadFollowedPlayers", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.successLoadFollowedPlayers();
        }
    }

    public class EmptyFollowedPlayersCommand extends ViewCommand<FollowedPlayersView> 
    {

        EmptyFollowedPlayersCommand()
        {
            super("emptyFollowedPlayers", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.emptyFollowedPlayers();
        }
    }

    public class OnRemovedPlayersCommand extends ViewCommand<FollowedPlayersView> 
    {

        OnRemovedPlayersCommand()
        {
            super("onRemovedPlayers", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.onRemovedPlayers();
        }
    }

    public class StartRemovePlayersCommand extends ViewCommand<FollowedPlayersView> 
    {

        StartRemovePlayersCommand()
        {
            super("startRemovePlayers", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.startRemovePlayers();
        }
    }

    /**
     * Replays onFinilizedRemovingPlayers under that exact spelling. The tag string and the
     * interface method must stay in step if either is renamed.
     */
    public class OnFinilizedRemovingPlayersCommand extends ViewCommand<FollowedPlayersView> 
    {

        OnFinilizedRemovingPlayersCommand()
        {
            super("onFinilizedRemovingPlayers", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.onFinilizedRemovingPlayers();
        }
    }

    public class StartEnableDisableNotificationsCommand extends ViewCommand<FollowedPlayersView> 
    {

        StartEnableDisableNotificationsCommand()
        {
            super("startEnableDisableNotifications", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.startEnableDisableNotifications();
        }
    }

    /**
     * enabled and playerId keep the arguments of the outer call, which names the flag isEnable. A
     * replay passes them back in the same order.
     */
    public class SuccessEnableDisableNotificationsCommand extends ViewCommand<FollowedPlayersView> 
    {
        public final boolean enabled;
        public final String playerId;

        SuccessEnableDisableNotificationsCommand(boolean enabled, String playerId)
        {
            super("successEnableDisableNotifications", AddToEndSingleStrategy.class);
            this.enabled = enabled;
            this.playerId = playerId;
        }

        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.successEnableDisableNotifications(enabled, playerId);
        }
    }

    /**
     * Carries no arguments. Each new hideProgress call replaces the queued one.
     */
    public class HideProgressCommand extends ViewCommand<FollowedPlayersView> 
    {

        HideProgressCommand()
        {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(FollowedPlayersView mvpView)
        {
            mvpView.hideProgress();
        }
    }

}

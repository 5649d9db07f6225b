/*
 * Mirrors every attached HomeView. Each call is wrapped in a command, queued in mViewCommands
 * through beforeApply, and then forwarded to each view in mViews. Queued commands are applied in
 * order to any view that attaches later, so tab, spinner and dialog state come back after the view
 * is recreated. AddToEndSingleStrategy keeps just the latest command of each kind at the end of
 * the queue.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.teldavia.android.mvp.utils.NewsFeedType;

/**
 * mViews and mViewCommands come from MvpViewState, and every method below reads or updates them.
 */
public class HomeView$$State extends MvpViewState<HomeView> implements HomeView {

    public HomeView$$State()
    {
        super();
    }

    /**
     * Only the latest feed type is replayed. With no view attached, showNewsFeed(A) then
     * showNewsFeed(B) leaves one command, and a late view shows only B.
     */
    public void showNewsFeed(NewsFeedType newsFeedType)
    {
        ShowNewsFeedCommand showNewsFeedCommand = new ShowNewsFeedCommand(newsFeedType);
        mViewCommands.beforeApply(showNewsFeedCommand);

        // With nothing attached, the command stays queued for replay and afterApply is not called.
        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(HomeView homeView$$view : mViews) 
        {
            homeView$$view.showNewsFeed(newsFeedType);
        }

        mViewCommands.afterApply(showNewsFeedCommand);
    }

    public void showResourceCenter()
    {
        ShowResourceCenterCommand showResourceCenterCommand = new ShowResourceCenterCommand();
        mViewCommands.beforeApply(showResourceCenterCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(HomeView homeView$$view : mViews) 
        {
            homeView$$view.showResourceCenter();
        }

        mViewCommands.afterApply(showResourceCenterCommand);
    }

    public void askToLogin()
    {
        AskToLoginCommand askToLoginCommand = new AskToLoginCommand();
        mViewCommands.beforeApply(askToLoginCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(HomeView homeView$$view : mViews) 
        {
            homeView$$view.askToLogin();
        }

        mViewCommands.afterApply(askToLoginCommand);
    }

    /**
     * showProRequiredDialog and showProExpiredDialog are separate kinds. Both can sit in the queue
     * at once, so a late view may be shown both dialogs in call order.
     */
    public void showProRequiredDialog()
    {
        ShowProRequiredDialogCommand showProRequiredDialogCommand = new ShowProRequiredDialogCommand();
        mViewCommands.beforeApply(showProRequiredDialogCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(HomeView homeView$$view : mViews) 
        {
            homeView$$view.showProRequiredDialog();
        }

        mViewCommands.afterApply(showProRequiredDialogCommand);
    }

    public void showProExpiredDialog()
    {
        ShowProExpiredDialogCommand showProExpiredDialogCommand = new ShowProExpiredDialogCommand();
        mViewCommands.beforeApply(showProExpiredDialogCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(HomeView homeView$$view : mViews) 
        {
            homeView$$view.showProExpiredDialog();
        }

        mViewCommands.afterApply(showProExpiredDialogCommand);
    }

    /**
     * With no view attached, selectTab(1) then selectTab(3) leaves a single command, and an
     * attaching view is moved straight to tab 3.
     */
    public void selectTab(int position)
    {
        SelectTabCommand selectTabCommand = new SelectTabCommand(position);
        mViewCommands.beforeApply(selectTabCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(HomeView homeView$$view : mViews) 
        {
            homeView$$view.selectTab(position);
        }

        mViewCommands.afterApply(selectTabCommand);
    }

    /**
     * Kept apart from selectTab, so a spinner position and a tab index are both restored.
     */
    public void setSpinnerSelection(int position)
    {
        SetSpinnerSelectionCommand setSpinnerSelectionCommand = new SetSpinnerSelectionCommand(position);
        mViewCommands.beforeApply(setSpinnerSelectionCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(HomeView homeView$$view : mViews) 
        {
            homeView$$view.setSpinnerSelection(position);
        }

        mViewCommands.afterApply(setSpinnerSelectionCommand);
    }

    /**
     * Holds the feed type by reference until the command leaves the queue.
     */
    public class ShowNewsFeedCommand extends ViewCommand<HomeView> 
    {
        public final NewsFeedType newsFeedType;

        ShowNewsFeedCommand(NewsFeedType newsFeedType)
        {
            super("showNewsFeed", AddToEndSingleStrategy.class);
            this.newsFeedType = newsFeedType;
        }

        @Override
        public void apply(HomeView mvpView)
        {
            mvpView.showNewsFeed(newsFeedType);
        }
    }

    public class ShowResourceCenterCommand extends ViewCommand<HomeView> 
    {

        ShowResourceCenterCommand()
        {
            super("showResourceCenter", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(HomeView mvpView)
        {
            mvpView.showResourceCenter();
        }
    }

    public class AskToLoginCommand extends ViewCommand<HomeView> 
    {

        AskToLoginCommand()
        {
            super("askToLogin", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(HomeView mvpView)
        {
            mvpView.askToLogin();
        }
    }

    public class ShowProRequiredDialogCommand extends ViewCommand<HomeView> 
    {

        ShowProRequiredDialogCommand()
        {
            super("showProRequiredDialog", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(HomeView mvpView)
        {
            mvpView.showProRequiredDialog();
        }
    }

    public class ShowProExpiredDialogCommand extends ViewCommand<HomeView> 
    {

        ShowProExpiredDialogCommand()
        {
            super("showProExpiredDialog", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(HomeView mvpView)
        {
            mvpView.showProExpiredDialog();
        }
    }

    /**
     * Stores the position argument under the name index and passes it back unchanged when
     * replayed.
     */
    public class SelectTabCommand extends ViewCommand<HomeView> 
    {
        public final int index;

        SelectTabCommand(int index)
        {
            super("selectTab", AddToEndSingleStrategy.class);
            this.index = index;
        }

        @Override
        public void apply(HomeView mvpView)
        {
            mvpView.selectTab(index);
        }
    }

    /**
     * Like SelectTabCommand, it replays only the most recent spinner position.
     */
    public class SetSpinnerSelectionCommand extends ViewCommand<HomeView> 
    {
        public final int index;

        SetSpinnerSelectionCommand(int index)
        {
            super("setSpinnerSelection", AddToEndSingleStrategy.class);
            this.index = index;
        }

        @Override
        public void apply(HomeView mvpView)
        {
            mvpView.setSpinnerSelection(index);
        }
    }

}

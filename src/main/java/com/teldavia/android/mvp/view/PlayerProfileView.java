/*
 * Commands the player-profile presenter sends to its screen; the interface-wide
 * AddToEndSingleStrategy keeps only the latest call of each method for replay when a view
 * reattaches.
 */
package com.teldavia.android.mvp.view;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.teldavia.android.model.NewsListItem;

import java.util.ArrayList;

/**
 * A player's profile: its data, its news pages and the follow switch.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface PlayerProfileView extends BaseItemView {
    void startLoadPlayerProfile();

    void startLoadPlayerNews();

    void startFollowUnfollow(boolean follow);

    void successLoadPlayerProfile();

    void successLoadPlayerNews(ArrayList<NewsListItem> newsListItems);

    void successFollowUnfollow(boolean follow);

    void showProRequiredDialog();
}

/*
 * Singleton created eagerly when the class loads; its two methods take lists of news items and
 * players and return at once on null or empty input.
 */
package com.teldavia.android.utils;

import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.player.Player;

import java.util.ArrayList;

public class AppIndexingHelper {

    private static final AppIndexingHelper sInstance = new AppIndexingHelper();

    /**
     * sInstance is final and set during class initialization, so callers get the same instance
     * each time.
     */
    public static AppIndexingHelper getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        return new AppIndexingHelper();
    }

    public void addNewsToIndex(ArrayList<NewsListItem> newsItems) {

        if (newsItems == null || newsItems.isEmpty()) {
            return;
        }
    }

    public void addPlayersToIndex(ArrayList<Player> players) {

        if (players == null || players.isEmpty()) {
            return;
        }
    }
}

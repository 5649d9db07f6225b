/*
 * Supplies one NewsItemFragment per news item to a swipeable pager and hides a trailing
 * placeholder item flagged isMoreItem. The list passed in is stored by reference, so
 * appendNewsList also changes the caller's list.
 */
package com.teldavia.android.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teldavia.android.activity.IPlayerLineView;
import com.teldavia.android.bo.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsItemPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<NewsItem> newsList;

    public static final int ALL_NEWS = 1;
    public static final int FAVORITE_NEWS = 2;
    public static final int PLAYER_NEWS = 3;

    public static final String TAG = NewsItemPagerAdapter.class.getSimpleName();

    /**
     * Only the list is kept; the page number, player id and view arguments are not stored.
     */
    public NewsItemPagerAdapter(FragmentManager fm, int pageNumber, String playerId, IPlayerLineView activity, ArrayList<NewsItem> newsList) {
        super(fm);
        this.newsList = newsList;
    }

    @Override
    public Fragment getItem(int position) {
        return NewsItemFragment.newInstance(newsList.get(position), position);
    }

    @Override
    public int getCount() {
        // Example: 11 items with a placeholder last give 10 pages.
        return newsList == null ? 0 : (hasMoreItem() ? newsList.size() - 1 : newsList.size());
    }

    private boolean hasMoreItem() {
        if (newsList != null && newsList.size() > 0)
            return newsList.get(newsList.size() - 1).isMoreItem;
        else
            return false;
    }

    public void appendNewsList(List<NewsItem> tempList) {
        // The placeholder is dropped before the new items are added.
        if (hasMoreItem())
            newsList.remove(newsList.size() - 1);

        for (NewsItem item : tempList) {
            newsList.add(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the last index whose Id matches, or 0 when none matches, so an unknown id lands on
     * the first page.
     */
    public int getIndexById(String newsId) {
        int index = 0;

        for (int i = 0; i < newsList.size(); ++i) {
            if (String.valueOf(newsList.get(i).Id).equals(newsId)) {
                index = i;
            }
        }

        return index;
    }
}

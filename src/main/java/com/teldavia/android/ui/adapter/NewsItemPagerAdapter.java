/*
 * Pages through news items with one NewsItemFragment per NewsListItem, passing an optional comment
 * ID to every page. Fragments the pager currently holds are tracked by position as they are
 * created and destroyed, for lookup from outside. appendNewsList adds a page of results and drops
 * the trailing placeholder item that marks more data.
 */
package com.teldavia.android.ui.adapter;

import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.fragment.NewsItemFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsItemPagerAdapter extends FragmentStatePagerAdapter {

    public static final int ALL_NEWS = 1;
    public static final int FAVORITE_NEWS = 2;
    public static final int PLAYER_NEWS = 3;

    private ArrayList<NewsListItem> newsList;
    private FragmentManager mFragmentManager;
    public static final String TAG = NewsItemPagerAdapter.class.getSimpleName();
    private String mCommentId = null;

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "GetItem: " + newsList.get(position).ID + " | " + newsList.get(position).title);
        // When a comment ID was given, every page is built with it, not only the page it belongs
        // to.
        return mCommentId != null ? NewsItemFragment.newInstanceWithCommentId(newsList.get(position), position, mCommentId) : NewsItemFragment.newInstance(newsList.get(position), position);
    }

    /**
     * Holds only the pages currently instantiated: filled in instantiateItem and cleared in
     * destroyItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private Map<Integer, String> mFragmentsTags = new HashMap<>();

    public NewsItemPagerAdapter(FragmentManager fragmentManager, ArrayList<NewsListItem> newsList, String commentId) {
        super(fragmentManager);
        this.newsList = newsList;
        mFragmentManager = fragmentManager;
        this.mCommentId = commentId;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The fragment from super may be restored saved state or new from getItem; both are
        // registered under their position.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the base class destroys the fragment, so lookups never
        // return a destroyed page.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
    }

    private boolean hasMoreItem() {
        // The list ends in a placeholder when its last item has isMoreItem set.
        return newsList != null && newsList.size() > 0 && newsList.get(newsList.size() - 1).isMoreItem;
    }

    /**
     * Example: [a, b, more] plus [c, d] gives [a, b, c, d]; if the new list ends with a more item,
     * that becomes the next placeholder. The list must not be null.
     */
    public void appendNewsList(List<NewsListItem> list) {
        if (hasMoreItem()) {
            newsList.remove(newsList.size() - 1);
        }
        for (NewsListItem item : list) {
            newsList.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Return index of item by id
     *
     * @param id Item id
     * @return index of item
     */
    public int getIndexById(String id){
        int i = 0;
        // The loop does not stop at a match, so the last matching index wins; for IDs [5, 7, 5]
        // and "5" it returns 2, and for "9" it returns 0, the same as a match at index 0.
        for(int j = 0; j < newsList.size(); j++){
            if(String.valueOf(newsList.get(j).Id).equals(id)){
                i = j;
            }
        }
        return i;
    }

    public Fragment getFragmentByPosition(int position){
        String tag = mFragmentsTags.get(position);
        Log.d(TAG, "tag: " + tag);
        // Positions without a recorded tag fall back to the live fragment registered for that page.
        if (tag == null) return registeredFragments.get(position);
        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * Returns null for positions the pager does not currently hold.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}

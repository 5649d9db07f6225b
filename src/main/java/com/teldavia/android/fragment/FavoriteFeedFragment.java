/*
 * Shows the user's paged favorite-news feed and opens a tapped item in NewsItemActivity.
 * loadNewsList starts a worker thread that reports through UpdateArray, which turns the result
 * into a message code for viewUpdateHandler. The handler then shows an error dialog or runs
 * UpdateList, which appends the page to NewsArray. Paging depends on a marker item with isMoreItem
 * at the end of NewsArray. Scrolling near the end, or tapping the marker, calls loadNextPage,
 * guarded by mLoading. onResume reloads from page 0 when preference flags, such as the one
 * FollowPlayerFragment sets, ask for it.
 */
package com.teldavia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.teldavia.android.R;
import com.teldavia.android.activity.IPlayerLineView;
import com.teldavia.android.activity.NewsItemActivity;
import com.teldavia.android.adapter.NewsInfoAdapter;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.dialog.NetworkErrorDialog;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.NetworkErrorTypes;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for favorite
 */
public class FavoriteFeedFragment extends PlayerlineBaseFragment implements IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed {

    /**
     * UpdateArray sends this with every successful result. viewUpdateHandler has no case for 1, so
     * that message only hides the progress dialog.
     */
    protected static final int MSGNEWFEEDITEMINFO = 1;

    //reference to the callback activity
    private FavoritesAttached favoritesAttached;

    private ListView listView;
    private TextView mTvNoData;
    /**
     * These are the rows the adapter shows. When more pages exist, the last element is the marker
     * item, which UpdateList replaces with the next page.
     */
    private ArrayList<NewsItem> NewsArray = new ArrayList<>();
    /**
     * Holds the latest page handed over by UpdateArray, which UpdateList reads when the handler
     * runs.
     */
    private List<NewsItem> tempArray = new ArrayList<>();
    /**
     * Index of the last requested page, starting at 0. loadNextPage raises it before requesting,
     * and an error message lowers it again.
     */
    private int CurrentPageNumber = 0;
    /**
     * True while a later page is in flight, so repeated scroll events don't start overlapping
     * requests. UpdateList or an error message clears it; loads of page 0 never set it.
     */
    private boolean mLoading = false;
    NewsInfoAdapter NewsAdapter;

    /**
     * Interface to account for any methods that the parent activity should override.
     *
     */
    public interface FavoritesAttached {
        /**
         * Callback method after attaching the activity to the parent fragment.
         */
        void onFavAttached();
    }

    /**
     * Override the onAttach method to set the callback fields properly
     *
     * @param activity parent activity
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Only hosts implementing FavoritesAttached are told. Other hosts simply get no callback.
        // onActivityCreated makes the same call, so a host may receive it twice.
        if (activity instanceof FavoritesAttached) {
            favoritesAttached = (FavoritesAttached) activity;
            favoritesAttached.onFavAttached();
        }
    }

    /**
     * Override the onDetach method to set the callback fields to null
     */
    @Override
    public void onDetach() {
        super.onDetach();
        favoritesAttached = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the refresh action.
        this.setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_refresh:
                refreshList();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.favorite_news_list, null);

        listView = (ListView) rootView.findViewById(R.id.favorite_news_list);
        mTvNoData = (TextView) rootView.findViewById(R.id.notfound);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paging restarts on each activity creation, so a recreated view begins again from page 0
        // instead of keeping old rows.
        CurrentPageNumber = 0;
        NewsArray.clear();
        final PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader,
                false, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // A zero visible count is skipped. Otherwise loading starts once the last visible
                // row is within five of the end. For example, first 12 plus visible 4 gives 16,
                // which is at least 20 - 5, so a list of 20 rows loads the next page if
                // hasMoreItem finds the marker.
                if (visibleItemCount != 0) {
                    if ((firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {
                        if (hasMoreItem()) {
                            if (NewsAdapter != null) {
                                // Clears the adapter's failed-request flag before the new attempt.
                                NewsAdapter.setMoreRequestFailed(false);
                            }
                            loadNextPage();
                        }
                    }
                }
            }
        }

        ;
        listView.setTextFilterEnabled(true);
        listView.setFastScrollEnabled(false);
        listView.setOnScrollListener(listener);
        // The adapter is built over NewsArray itself, so UpdateList only has to change NewsArray
        // and call notifyDataSetChanged.
        NewsAdapter = new NewsInfoAdapter(getActivity(), R.layout.news_list_item, NewsArray, options);
        listView.setAdapter(NewsAdapter);
        NewsAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(favoriteItemClickListener);

        if (getActivity() instanceof FavoritesAttached) {
            favoritesAttached = (FavoritesAttached) getActivity();
            favoritesAttached.onFavAttached();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final String invalidate = SharedPreference.getData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE);
        final String refresh = SharedPreference.getData(getActivity(), SharedPreference.PREF_REFRESH_FEED);
        // Either flag set to "true", for example by FollowPlayerFragment after a follow change,
        // forces a reload from page 0. Both flags are reset first so the reload happens once.
        if (invalidate.equals("true") || refresh.equals("true")) {
            SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "false");
            SharedPreference.putData(getActivity(), SharedPreference.PREF_REFRESH_FEED, "false");
            refreshList();
        } else {
            // Otherwise only a first visit with no rows fetches page 0. Returning with rows
            // already loaded just redraws.
            if (CurrentPageNumber == 0 && NewsArray.size() == 0) {
                loadNewsList(String.valueOf(CurrentPageNumber));
            }
            NewsAdapter.notifyDataSetChanged();
        }
    }

    Handler viewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Every message dismisses the progress dialog first, including MSGNEWFEEDITEMINFO and
            // the what 0 message sent for an unmatched error type.
            hideProgressDialog();
            // a failed later page is asked for again by the next scroll
            if (msg.what >= 2 && msg.what <= 4 && CurrentPageNumber > 0)
                CurrentPageNumber--;
            // Codes 2 to 4 are the error kinds set in UpdateArray. Each clears mLoading so a later
            // scroll can retry. The dialog appears only while the fragment is added, because
            // getString and getFragmentManager need it attached.
            switch (msg.what) {
                case 2: {
                    mLoading = false;
                    if (isAdded())
                        showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
                }
                break;
                case 3: {
                    mLoading = false;
                    if (isAdded())
                        showNetworkErrorDialog((msg.obj != null) ? msg.obj.toString() : getString(R.string.server_error_message));
                }
                break;
                case 4: {
                    mLoading = false;
                    if (isAdded())
                        showNetworkErrorDialog(getString(R.string.retry_data_load));
                }
                break;
                case 5: {
                    UpdateList();
                }
                break;
            }
        }
    };

    @Override
    public void onRetryClicked() {
        NewsArray.clear();
        NewsAdapter.clear();
        tempArray.clear();
        // Setting the same adapter again makes the list view rebuild from the top after the data
        // was emptied.
        listView.setAdapter(NewsAdapter);
        CurrentPageNumber = 0;
        loadNewsList("0");
    }

    @Override
    public void onSendFeedbackClicked() {
        // Feedback is handed to the base fragment's callbacks.
        baseCallbacks.onSendFeedback();
    }

    public void refreshList() {
        // This is the same reset as onRetryClicked, plus hiding the empty-state text so it doesn't
        // show during the reload.
        mTvNoData.setVisibility(View.GONE);
        NewsArray.clear();
        NewsAdapter.clear();
        tempArray.clear();
        listView.setAdapter(NewsAdapter);
        CurrentPageNumber = 0;
        loadNewsList("0");
    }

    private void loadNextPage() {
        if (!mLoading) {
            mLoading = true;
            // The counter advances before the request; a failure moves it back.
            CurrentPageNumber++;
            loadNewsList(String.valueOf(CurrentPageNumber));
        }
    }

    private void loadNewsList(final String currentPageNumber) {
        final String loadingHeader = getResources().getString(R.string.loading_dialog_header);
        final String loadingMessage = getResources().getString(R.string.loading_favorite_news);
        FlurryHelper.logFlurryEvent("FollowedNewsList", "newsList", null);
        // Only the first page blocks the screen with a progress dialog; later pages load behind
        // the list.
        if (Integer.valueOf(currentPageNumber) == 0) {
            showProgressDialog(loadingHeader, loadingMessage);
        }
        //Start the worker thread to load data from Playerline
        PlayerLineInfoThread playerlineinfothread = new PlayerLineInfoThread(FavoriteFeedFragment.this, 7, currentPageNumber);
        playerlineinfothread.start();
    }

    private boolean hasMoreItem() {
        boolean result = false;
        // More pages exist only when the last row is the marker. An empty list gives false, so
        // scrolling never loads more before page 0 has arrived.
        if (NewsArray != null && NewsArray.size() > 0) {
            if (NewsArray.get(NewsArray.size() - 1).isMoreItem) {
                result = true;
            }
        }
        return result;
    }

    private void UpdateList() {
        if (tempArray != null) {
            // An empty page 0 shows the empty-state text. An empty later page only removes the
            // marker, which ends paging.
            if (CurrentPageNumber == 0 && tempArray.size() == 0) {
                mTvNoData.setVisibility(View.VISIBLE);
            } else {
                mTvNoData.setVisibility(View.GONE);
                if (hasMoreItem()) {
                    // The old marker is dropped before appending, so any marker in the new page
                    // becomes the last row.
                    NewsArray.remove(NewsArray.size() - 1);
                }
                for (NewsItem item : tempArray) {
                    // Items whose Name contains "Hundred" and whose Position is "0" are skipped.
                    // Items with a null Name are kept.
                    if (item.Name != null && (item.Name.contains("Hundred") && item.Position.equals("0"))) {
                        continue;
                    }
                    NewsArray.add(item);
                }
            }
        }
        NewsAdapter.notifyDataSetChanged();
        // Releases the paging guard only after the rows are in place.
        mLoading = false;
    }

    @Override
    public void UpdateArray(final Object FeedObject, final boolean isMoreItems, final NetworkErrorTypes errorType, final String errorMessage) {
        final Message message = new Message();
        // Maps the worker's result to a message code for viewUpdateHandler. Any type not listed
        // leaves what at 0, which only hides the progress dialog.
        switch (errorType) {
            case NO_INTERNET_CONNECTION:
                message.what = 2;
                break;
            case SERVER_ERROR:
                message.what = 3;
                message.obj = errorMessage;
                break;
            case CONNECTION_TIMEOUT:
                message.what = 4;
                break;
            case NO_ERROR:
                message.what = 5;
                if (tempArray != null) {
                    // Empties the previous page's list before the reference is replaced, so the
                    // new page is in tempArray before the code 5 message posts and UpdateList
                    // reads it.
                    tempArray.clear();
                }
                tempArray = (List<NewsItem>) FeedObject;
                final Message m = new Message();
                m.what = MSGNEWFEEDITEMINFO;
                viewUpdateHandler.sendMessage(m);
                break;
            default:
                break;
        }
        viewUpdateHandler.sendMessage(message);
    }

    //click listener for the news items
    private AdapterView.OnItemClickListener favoriteItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
            // Tapping the "more" marker requests the next page, as scrolling does.
            if (NewsArray.get(position).isMoreItem) {
                loadNextPage();
            } else {
                final NewsInfoAdapter.ViewHolder selectedViewHolder = (NewsInfoAdapter.ViewHolder) view.getTag();

                final NewsItem SelectedNewsItem = NewsArray.get(position);
                if (!SelectedNewsItem.isMoreItem) {
                    // Marks the item as read before opening it.
                    SelectedNewsItem.UpdateReadStatus(getActivity());
                    // NewsItemActivity receives the whole loaded list, the tapped position and the
                    // current page, plus fixed values for FROM_ACTIVITY, EXTRA_NEWS_FOR and
                    // EXTRA_PLAYER_ID.
                    final Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("FROM_ACTIVITY", 14);
                    intent.putExtra("EXTRA_NEWS_FOR", 2);
                    intent.putExtra("NEWS_ITEM_INDEX", position);
                    intent.putExtra("EXTRA_PAGE_NUMBER", CurrentPageNumber);
                    intent.putExtra("EXTRA_PLAYER_ID", "0");
                    intent.putParcelableArrayListExtra("LOADED_NEWS_ITEMS", NewsArray);
                    startActivity(intent);
                }
            }
        }
    };

    private void showNetworkErrorDialog(final String errorMessage) {
        // The dialog reports Retry and Send feedback back to this fragment through
        // OnNetworkErrorDialogActionsPerformed.
        final NetworkErrorDialog mNetworkErrorsDialog = NetworkErrorDialog.newInstance(FavoriteFeedFragment.this, errorMessage);
        mNetworkErrorsDialog.show(getFragmentManager(), "");
    }
}

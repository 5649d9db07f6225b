/*
 * Shows a paged news feed in a list and loads more pages as the user scrolls. Each request runs on
 * a PlayerLineInfoThread that is given this fragment and reports back through UpdateArray, which
 * posts a coded Message to viewUpdateHandler so list changes happen on that handler's thread. The
 * scroll listener, the load methods and the handler share mLoading, mCurrentPageNumber, mNewsArray
 * and tempArray. mLoading blocks overlapping page loads, the page number rolls back when a later
 * page fails, and a trailing item flagged isMoreItem is dropped before each new page is appended.
 * The refresh paths reset to page 0 and clear the list.
 */
package com.teldavia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.teldavia.android.activity.BrowserActivity;
import com.teldavia.android.activity.IPlayerLineView;
import com.teldavia.android.activity.NewsItemActivity;
import com.teldavia.android.activity.OnLaunchActivity;
import com.teldavia.android.adapter.NewsInfoAdapter;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.dialog.NetworkErrorDialog;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.LogManager;
import com.teldavia.android.utils.NetworkErrorTypes;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedFragment extends PlayerlineBaseFragment implements IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed {
    /**
     * Implemented by a host activity that wants to know when this fragment attaches; the host is
     * called from onAttach and again from onActivityCreated.
     */
    public interface NewsfeedAttached {
        void onAttached();
    }

    protected ListView mListView;

    /**
     * Bundle key for the ListView scroll state saved in onSaveInstanceState.
     */
    private static final String LIST_STATE = "listState";

    private ArrayList<NewsItem> mNewsArray = new ArrayList<NewsItem>();

    /**
     * Holds the most recent page delivered by UpdateArray until UpdateList copies it into
     * mNewsArray on the handler's thread.
     */
    private List<NewsItem> tempArray = new ArrayList<NewsItem>();

    private NewsInfoAdapter mNewsAdapter;
    private NetworkErrorDialog mNetworkErrorsDialog;

    private NewsfeedAttached newsfeedAttached;

    /**
     * Page last requested: starts at 0, rises by one for each scroll-triggered load and drops back
     * by one when a later page fails.
     */
    private int mCurrentPageNumber = 0;
    /**
     * True while a request is in flight; it blocks loadNextPage and unforced loadNewsList calls,
     * and is cleared by UpdateList, the handler's error branches and onStop.
     */
    private boolean mLoading = false;
    /**
     * Scroll position captured on save; UpdateList restores it once after the next page arrives
     * and then clears it.
     */
    private Parcelable mListState = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NewsFeedFragment.NewsfeedAttached) {
            newsfeedAttached = (NewsfeedAttached) activity;
            newsfeedAttached.onAttached();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        mListState = mListView.onSaveInstanceState();
        state.putParcelable(LIST_STATE, mListState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        newsfeedAttached = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the refresh action in the options menu reaches onOptionsItemSelected.
        this.setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                consumed = true; // event was consumed so no more propagation
                refreshList();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_list, null);
        mListView = (ListView) rootView.findViewById(R.id.player_news_list);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each time the view is rebuilt, loading starts over from page 0 with an empty list.
        mCurrentPageNumber = 0;

        mNewsArray.clear();

        mListView.setTextFilterEnabled(true);
        mListView.setFastScrollEnabled(false);
        // PauseOnScrollListener with these flags pauses image loading only during a fling; the
        // subclass adds paging on top of that.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The super call keeps the image pausing working.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // load the next page when the list is scrolled close to its end
                if (visibleItemCount != 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)) {
                    // Example: with 25 rows, 12 as the first visible row and 8 visible, 12 + 8 =
                    // 20 reaches 25 - 5, so a load is requested. loadNextPage returns at once if
                    // one is already running, and a visible count of 0 (before layout) skips this
                    // check.
                    if (mNewsAdapter != null)
                        mNewsAdapter.setMoreRequestFailed(false);

                    loadNextPage();
                }
            }
        };
        mListView.setOnScrollListener(listener);
        mListView.setOnItemClickListener(newsItemClickListener);

        mNewsAdapter = new NewsInfoAdapter(getActivity(), R.layout.news_list_item, mNewsArray, options);
        mListView.setAdapter(mNewsAdapter);
        mNewsAdapter.notifyDataSetChanged();

        try {
            // Boolean.valueOf gives true only for the text "true" in any case, so null or any
            // other value counts as a first launch and opens OnLaunchActivity instead of loading.
            boolean launched = Boolean.valueOf(SharedPreference.getData(getActivity(), SharedPreference.PREF_LAUNCHED));

            if (!launched) {
                Intent intent = new Intent(getActivity(), OnLaunchActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_up, 0);
            } else
                loadNewsList(String.valueOf(mCurrentPageNumber), false);

        } catch (Exception e) {
            // Any failure here, including one from the preference read, is only logged.
            LogManager.e(TAG, "## --> " + e);
        }

        if (getActivity() instanceof NewsFeedFragment.NewsfeedAttached) {
            Log.d(TAG, "News feed attached");
            newsfeedAttached = (NewsfeedAttached) getActivity();
            newsfeedAttached.onAttached();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If either flag has been set to "true", the list is fully reloaded; both flags are reset
        // first so the reload happens only once.
        String invalidate = SharedPreference.getData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE);
        String refresh = SharedPreference.getData(getActivity(), SharedPreference.PREF_REFRESH_FEED);

        if (invalidate.equals("true") || refresh.equals("true")) {
            SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "false");
            SharedPreference.putData(getActivity(), SharedPreference.PREF_REFRESH_FEED, "false");
            refreshList();
        } else {
            mNewsAdapter.notifyDataSetChanged();

            // An empty list, for example after a failed first load, requests the current page
            // again; loadNewsList ignores the call while a request is still running.
            if (mNewsArray == null || mNewsArray.isEmpty()) {
                Log.d(TAG, "onResume called");
                loadNewsList(String.valueOf(mCurrentPageNumber), false);
            }
        }
    }

    @Override
    public void UpdateArray(final Object FeedItems, final boolean isMoreItems, final NetworkErrorTypes errorType, String ErrorMessage) {
        Log.d(TAG, "UpdateArray called");

        // The progress dialog is hidden even when the fragment is no longer added.
        hideProgressDialog();

        if (!isAdded()) {
            //fragment not attached to Activity yet
            return;
        }

        // message codes: 2 no connection, 3 server error, 4 timeout, 5 data loaded
        Message m = new Message();
        switch (errorType) {
            case NO_INTERNET_CONNECTION:
                m.what = 2;
                break;
            case SERVER_ERROR:
                m.what = 3;
                m.obj = ErrorMessage;
                break;
            case CONNECTION_TIMEOUT:
                m.what = 4;
                break;
            case NO_ERROR:
                m.what = 5;

                if (tempArray != null && tempArray.size() > 0)
                    tempArray.clear();

                // The page is kept in a field because UpdateList reads it later on the handler's
                // thread.
                tempArray = (List<NewsItem>) FeedItems;
                break;
        }

        viewUpdateHandler.sendMessage(m);
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so handleMessage runs
     * there and not on the thread that called UpdateArray.
     */
    Handler viewUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgressDialog();
            switch (msg.what) {
                case 2:
                    mLoading = false;

                    // A failed first page shows a dialog that offers retry or feedback; a failed
                    // later page is rolled back quietly so that the next scroll asks for it again.
                    if (mCurrentPageNumber == 0) {
                        if (isAdded())
                            showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
                    } else {
                        handleNetworkError();
                    }
                    break;

                case 3:
                    mLoading = false;

                    if (mCurrentPageNumber == 0) {
                        // The server's message is shown when one was given, otherwise a generic
                        // one.
                        if (isAdded())
                            showNetworkErrorDialog(msg.obj != null && msg.obj.toString() != null ? msg.obj.toString() : getString(R.string.server_error_message));
                    } else {
                        handleNetworkError();
                    }
                    break;

                case 4:
                    mLoading = false;

                    if (mCurrentPageNumber == 0) {
                        if (isAdded())
                            showNetworkErrorDialog(getString(R.string.retry_data_load));
                    } else {
                        handleNetworkError();
                    }

                    break;

                case 5:
                    // On success the page is appended and mLoading is cleared.
                    UpdateList();
                    break;
            }
        }
    };

    @Override
    public void onRetryClicked() {
        refreshList();
    }

    @Override
    public void onSendFeedbackClicked() {
        // Feedback is handed to the callbacks held by the base fragment.
        this.baseCallbacks.onSendFeedback();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag means a request that was still running at stop does not block loads
        // after the fragment returns.
        mLoading = false;
    }

    /**
     * Empties the list and requests page 0, also while another request is in flight. Setting the
     * adapter again returns the list to the top.
     */
    public void refreshList() {
        Log.d(TAG, "refreshList called");

        mNewsArray.clear();

        mNewsAdapter.clear();
        // The display options are rebuilt and handed to the adapter before the adapter is set
        // again.
        buildDisplayOptions();
        mNewsAdapter.setOptions(options);
        mListView.setAdapter(mNewsAdapter);

        mCurrentPageNumber = 0;
        loadNewsList("0", true);
    }

    private void loadNextPage() {
        if (mLoading)
            return;

        mLoading = true;

        ++mCurrentPageNumber;
        // mLoading is true at this point, so the forced flag always lets loadNewsList start the
        // request.
        loadNewsList(String.valueOf(mCurrentPageNumber), mLoading);
    }

    private void loadNewsList(String pageNumber, boolean fromPullToRefresh) {
        // Runs unless a request is already in flight, or when the call is forced by a refresh or a
        // next-page load.
        if (!mLoading || fromPullToRefresh) {
            mLoading = true;

            FlurryHelper.logFlurryEvent("NewsList", "newsList", null);

            String loadingHeader = getString(R.string.loading_dialog_header);
            String loadinMessage = getString(R.string.loading_news_msg);

            // The thread gets this fragment so that its result arrives through UpdateArray.
            PlayerLineInfoThread playerlineinfothread = new PlayerLineInfoThread(this, 0, pageNumber);
            playerlineinfothread.start();
            // Any earlier dialog is hidden; only page 0 shows a new one, so later pages load
            // without blocking the list.
            hideProgressDialog();

            if (Integer.valueOf(pageNumber) == 0)
                showProgressDialog(loadingHeader, loadinMessage);
        }
    }

    private boolean hasMoreItem() {
        // The last item is a placeholder row when its isMoreItem flag is set.
        if (mNewsArray != null && mNewsArray.size() > 0)
            return mNewsArray.get(mNewsArray.size() - 1).isMoreItem;
        else
            return false;
    }

    private void showNetworkErrorDialog(String message) {
        mNetworkErrorsDialog = NetworkErrorDialog.newInstance(this, message);
        mNetworkErrorsDialog.show(getFragmentManager(), "");
    }

    private void handleNetworkError() {
        // Example: page 3 fails, the number drops to 2, and the next scroll-triggered load asks
        // for page 3 again.
        mCurrentPageNumber--;
        mNewsAdapter.setOptions(options);
        mNewsAdapter.setMoreRequestFailed(false);
        mNewsAdapter.notifyDataSetChanged();
    }

    private void UpdateList() {
        Log.d(TAG, "UpdateList called");

        // The placeholder is removed first so the new page follows the real items; if the new page
        // ends with its own placeholder, that becomes the last row.
        if (hasMoreItem())
            mNewsArray.remove(mNewsArray.size() - 1);

        if (tempArray != null) {
            Log.d(TAG, "tempArray size: " + tempArray.size());
            for (NewsItem item : tempArray) {
                mNewsArray.add(item);
            }
        }

        mNewsAdapter.notifyDataSetChanged();
        mLoading = false;

        // Restoring after notifyDataSetChanged means the saved position can refer to rows that now
        // exist.
        if (mListState != null)
            mListView.onRestoreInstanceState(mListState);

        mListState = null;
    }

    /**
     * Does the same reset as refreshList but keeps the current display options.
     */
    private void retryDataLoad() {
        Log.d(TAG, "retryDataLoad called");

        mNewsArray.clear();

        mNewsAdapter.clear();
        mListView.setAdapter(mNewsAdapter);

        mCurrentPageNumber = 0;
        loadNewsList("0", true);
    }

    private AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The opened URL is read from the row's text view; DetailsUrl only decides whether the
            // browser path is taken.
            TextView tvDetails = (TextView) view.findViewById(R.id.text_detail_url);

            String txtValue = mNewsArray.get(position).DetailsUrl;

            if (txtValue != null && !txtValue.equals("")) {

                // Marks the item as read before leaving the list.
                mNewsArray.get(position).UpdateReadStatus(getActivity());
                String url = tvDetails.getText().toString().trim();
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("SELECTED_ACTION", 0);
                intent.putExtra("SELECTED_FEED_URL", String.valueOf(url));
                startActivity(intent);
            } else if (!mNewsArray.get(position).isMoreItem) {
                mNewsArray.get(position).UpdateReadStatus(getActivity());
                Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                intent.putExtra("FROM_ACTIVITY", 1);
                intent.putExtra("EXTRA_NEWS_FOR", NewsItemPagerAdapter.ALL_NEWS);
                intent.putExtra("NEWS_ITEM_INDEX", position);
                intent.putExtra("EXTRA_PAGE_NUMBER", mCurrentPageNumber);
                intent.putExtra("EXTRA_PLAYER_ID", "0");
                intent.putParcelableArrayListExtra("LOADED_NEWS_ITEMS", mNewsArray);
                startActivity(intent);
            }
        }
    };
}

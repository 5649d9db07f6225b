/*
 * Shows a paged list of news items for one player and fetches each page on a PlayerLineInfoThread.
 * onFragmentVisible starts a fresh load at page 0, using the player id from the activity's intent
 * extras. Results come back through UpdateArray, which wraps them in a Message for
 * viewUpdateHandler, so the views are changed in handleMessage rather than in the caller. On
 * success, UpdateList drops the trailing isMoreItem placeholder and appends the new page.
 * Scrolling near the end requests the next page while such a placeholder is last. A failure rolls
 * back the page number, makes the placeholder row show its error, and opens a NetworkErrorDialog
 * whose retry requests the page again.
 */
package com.teldavia.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.activity.IPlayerLineView;
import com.teldavia.android.activity.NewsItemActivity;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.dialog.NetworkErrorDialog;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.NetworkErrorTypes;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayerNewsFragment extends FollowPlayerFragment implements IPlayerLineView, OnFragmentInteraction, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed {
    private ArrayList<NewsItem> playerNewsList = new ArrayList<NewsItem>();
    private PlayerNewsAdapter adapter;
    private ListView listView;
    /**
     * Zero-based page last requested. loadNextPage increments it, markMoreRequestFailed steps it
     * back, and onFragmentVisible resets it to 0; it is also passed to NewsItemActivity.
     */
    private int pageNumber = 0;
    /**
     * Stops the repeated onScroll calls from starting more than one next-page request. It is reset
     * when a result reaches UpdateList or a next-page request fails.
     */
    private boolean mLoading = false;
    /**
     * Player id sent with each request; it is overwritten from the "SELECTED_PLAYER_ITEM" extra on
     * every load when the activity has extras.
     */
    private String id = "0";
    private TextView empty;
    private ProgressBar pbPlayerNews;
    /**
     * Most recently started fetch thread, kept so onPause can interrupt it.
     */
    private PlayerLineInfoThread playerLineInfoThread = null;
    /**
     * Latest page handed over by UpdateArray and read by UpdateList, which copies its items into
     * playerNewsList.
     */
    private List<NewsItem> tempList;

    private static final int PLAYER_NEWS_FAILED = 0x69;

    public PlayerNewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_news, null);
        listView = (ListView) rootView.findViewById(R.id.player_news_list);
        empty = (TextView) rootView.findViewById(R.id.empty);
        pbPlayerNews = (ProgressBar) rootView.findViewById(R.id.pbPlayerNews);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter reads playerNewsList directly, so every change to that list must be followed
        // by notifyDataSetChanged.
        adapter = new PlayerNewsAdapter();
        listView.setAdapter(adapter);

        tempList = new ArrayList<NewsItem>();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll can fire with no rows laid out; without this return, the threshold test
                // below would run on an empty layout.
                if (visibleItemCount == 0) return;
                // Load the next page when the list is scrolled near its end
                if (totalItemCount > 20 && hasMoreItem()) {
                    // Fires within five rows of the end, e.g. 30 rows with 8 visible from row 17
                    // gives 25 >= 25; the > 20 test above means a first page of 20 or fewer rows
                    // never pages.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                        // Switches the placeholder back from error text to spinner before the new
                        // attempt.
                        if (adapter != null)
                            adapter.setMoreRequestFailed(false);
                        loadNextPage();
                    }
                }
            }
        });

        listView.setOnItemClickListener(playerItemClickListener);
    }

    /**
     * Starts one fetch unless the static allreadyRunning flag reports a running thread, in which
     * case the call does nothing. The page string must be numeric because Integer.valueOf parses
     * it. For page 0 the list is cleared and the progress bar replaces the list view.
     */
    private void loadPlayerNewsList(String pageNumber) {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("SELECTED_PLAYER_ITEM");
        }

        if (PlayerLineInfoThread.allreadyRunning == false) {
            playerLineInfoThread = new PlayerLineInfoThread(this, 6, id);
            playerLineInfoThread.pageNo = pageNumber;
            playerLineInfoThread.start();
            if (Integer.valueOf(pageNumber) == 0) {
                playerNewsList.clear();
                empty.setVisibility(View.GONE);
                pbPlayerNews.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both guards keep one next-page request in flight. The page number is raised before the
     * request so that a failure can undo it, e.g. pages 0–2 loaded, page 3 requested, back to 2 on
     * failure.
     */
    private void loadNextPage() {
        if (!mLoading && PlayerLineInfoThread.allreadyRunning == false) {
            mLoading = true;
            pageNumber = pageNumber + 1;
            loadPlayerNewsList(String.valueOf(pageNumber));
        }
    }

    /**
     * True only when the last entry has isMoreItem set, meaning it is the placeholder row drawn
     * with a spinner or error text. An empty list gives false.
     */
    private boolean hasMoreItem() {
        boolean res = false;
        if (playerNewsList != null && playerNewsList.size() > 0 && playerNewsList.get(playerNewsList.size() - 1).isMoreItem) {
            res = true;
        }
        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only requests an interrupt; whether the running fetch stops depends on the thread's own
        // code.
        if (playerLineInfoThread != null && playerLineInfoThread.isAlive() && !playerLineInfoThread.isInterrupted()) {
            playerLineInfoThread.interrupt();
        }
    }

    @Override
    public void UpdateArray(Object FeedObject, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage) {
        Message message = new Message();
        switch (errorType) {
            case NO_INTERNET_CONNECTION:
                message.what = NO_INTERNET_CONNECTION;
                break;
            case SERVER_ERROR:
                message.what = SERVER_ERROR;
                message.obj = errorMessage;
                break;
            case CONNECTION_TIMEOUT:
                message.what = CONNECTION_TIMEOUT;
                break;
            case NO_ERROR:
                message.what = NO_ERROR;
                if (tempList!=null) {
                    tempList.clear();
                }
                tempList = (List<NewsItem>) FeedObject;
                break;
        }
        viewUpdateHandler.sendMessage(message);
    }

    private final AdapterView.OnItemClickListener playerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            // position indexes playerNewsList directly; rows whose item is the placeholder are
            // ignored.
            NewsItem SelectedNewsItem = (NewsItem) playerNewsList.get(position);
            if (!SelectedNewsItem.isMoreItem) {
                SelectedNewsItem.UpdateReadStatus(getActivity());
                Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                // Requires the activity to have been started with extras, since getExtras() is
                // dereferenced here.
                intent.putExtra("FROM_ACTIVITY", getActivity().getIntent().getExtras().getInt("FROM_ACTIVITY"));
                intent.putExtra("NEWS_ITEM_INDEX", (int) position);
                intent.putExtra("EXTRA_NEWS_FOR", 3);
                intent.putExtra("EXTRA_PAGE_NUMBER", pageNumber);
                intent.putExtra("EXTRA_PLAYER_ID", id);
                // Hands the detail screen the whole loaded list, the tapped index, the current
                // page and the player id.
                intent.putParcelableArrayListExtra("LOADED_NEWS_ITEMS", playerNewsList);
                startActivity(intent);
            }
        }
    };
    /**
     * If a next-page load was pending, the placeholder shows its error and the page steps back so
     * loadNextPage asks for the same page again. A first-page failure has mLoading false, so the
     * flag is cleared and the page stays.
     */
    private void markMoreRequestFailed() {
        adapter.setMoreRequestFailed(mLoading);
        if (mLoading) {
            pageNumber = pageNumber - 1;
            mLoading = false;
        }
        adapter.notifyDataSetChanged();
    }

    private void showNetworkErrorDialog(String msg) {
        NetworkErrorDialog networkErrorDialog = NetworkErrorDialog.newInstance(this, msg);
        networkErrorDialog.show(getFragmentManager(), "");
    }

    Handler viewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any result, good or bad, first swaps the progress bar for the list.
            pbPlayerNews.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (msg.what != NO_ERROR) {
                markMoreRequestFailed();
            }
            // A failure needs no dialog once the fragment has left its activity.
            if (msg.what != NO_ERROR && !isAdded())
                return;
            switch (msg.what) {
                case NO_INTERNET_CONNECTION:
                    showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
                    break;
                case SERVER_ERROR:
                    // Shows the server's own message when one came with the error, otherwise the
                    // generic text.
                    String dialogMessage = msg.obj != null ? msg.obj.toString() : getString(R.string.server_error_message);
                    showNetworkErrorDialog(dialogMessage);
                    break;
                case CONNECTION_TIMEOUT:
                    showNetworkErrorDialog(getString(R.string.retry_data_load));
                    break;
                case NO_ERROR:
                    UpdateList();
                    break;
            }
        }
    };

    /**
     * Removing the old placeholder first keeps at most one at the end, as the new page may bring
     * its own. For example, 21 entries ending in a placeholder plus a 21-entry page gives 20 + 21
     * = 41. An empty result on an empty list shows the empty view instead.
     */
    private void UpdateList() {
        if (hasMoreItem()) {
            playerNewsList.remove(playerNewsList.size() - 1);
        }
        for (NewsItem item : tempList) {
            playerNewsList.add(item);
        }
        if (playerNewsList == null || playerNewsList.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            pbPlayerNews.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            pbPlayerNews.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        // A successful result re-enables paging.
        mLoading = false;
    }
    /**
     * Row views looked up once and stored as the row's tag, so reused rows skip findViewById.
     */
    class NewsHolder {
        TextView text1;
        TextView text2;
        TextView newsDate;
        TextView errorText;
        ProgressBar pbLoading;
    }
    /**
     * Draws playerNewsList. moreRequestFailed decides whether placeholder rows show the error text
     * or the spinner.
     */
    private class PlayerNewsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private boolean moreRequestFailed;

        public PlayerNewsAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return playerNewsList.size();
        }

        @Override
        public Object getItem(int position) {
            return playerNewsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return playerNewsList.get(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsItem newsItem = (NewsItem) getItem(position);
            NewsHolder h;
            if (convertView == null) {
                h = new NewsHolder();
                convertView = inflater.inflate(R.layout.player_news_list_item, null);
                h.text1 = (TextView) convertView.findViewById(R.id.text1);
                h.text2 = (TextView) convertView.findViewById(R.id.text2);
                h.newsDate = (TextView) convertView.findViewById(R.id.news_date);
                h.errorText = (TextView) convertView.findViewById(R.id.tv_error);
                h.pbLoading = (ProgressBar) convertView.findViewById(R.id.pbLoading);
            } else {
                // Relies on the tag set at the end of each getView call.
                h = (NewsHolder) convertView.getTag();
            }
            // Texts are cleared because a reused row may still hold an article's text.
            if (newsItem.isMoreItem) {
                h.text1.setText("");
                h.text2.setText("");
                h.newsDate.setText("");
                if (isMoreRequestFailed()) {
                    h.pbLoading.setVisibility(View.GONE);
                    h.errorText.setVisibility(View.VISIBLE);
                } else {
                    h.pbLoading.setVisibility(View.VISIBLE);
                    h.errorText.setVisibility(View.GONE);
                }
            } else {
                h.text1.setText(newsItem.Title);
				h.text2.setText(newsItem.Details);
                h.newsDate.setText(Utils.getMMMDD(newsItem.Time));
                // Both are hidden because a reused row may have been a placeholder.
                h.pbLoading.setVisibility(View.GONE);
                h.errorText.setVisibility(View.GONE);
            }
            convertView.setTag(h);
            return convertView;
        }

        public boolean isMoreRequestFailed() {
            return moreRequestFailed;
        }

        public void setMoreRequestFailed(boolean moreRequestFailed) {
            this.moreRequestFailed = moreRequestFailed;

        }
    }
    /**
     * After a failed next page, clears the error state and calls loadNextPage, which re-increments
     * the rolled-back page. Otherwise it re-requests pageNumber, which for page 0 also clears the
     * list and shows the progress bar.
     */
    @Override
    public void onRetryClicked() {
        // Retries the failed page.
        if (adapter != null && adapter.isMoreRequestFailed()) {
            adapter.setMoreRequestFailed(false);
            adapter.notifyDataSetChanged();
            loadNextPage();
        } else {
            loadPlayerNewsList(String.valueOf(pageNumber));
        }
    }

    @Override
    public void onSendFeedbackClicked() {
        // baseCallbacks is set only in onAttach when the host is a BaseActionBarActivity.
        baseCallbacks.onSendFeedback();
    }

    @Override
    public void onFragmentVisible() {
        if (PlayerLineInfoThread.allreadyRunning == false) {
            pageNumber = 0;
            playerNewsList.clear();
            listView.setVisibility(View.GONE);
            pbPlayerNews.setVisibility(View.VISIBLE);
            FlurryHelper.logFlurryEvent("PlayerProfileNews", null, null);
            loadPlayerNewsList(String.valueOf(pageNumber));
        }
    }
}

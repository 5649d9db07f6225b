/*
 * Shows a paged, pull-to-refresh list of news items in one of three modes: the general feed, a
 * sub-feed for a player position, or the followed-players feed, chosen by the arguments that the
 * static factories set. The fragment is the view for two presenters. NewsFeedPresenter holds the
 * list data, page counter and loading flags, and reports back through startLoadNewsFeed,
 * successLoadNewsFeed, failedLoadNewsFeed, hideProgress and the ad callbacks.
 * PredictionBarPresenter sends predictions made in list rows and answers through the predict-line
 * callbacks. Arguments are pushed to the presenter in onCreate, before onCreateView, because the
 * layout and the view lookup read the feed type from the presenter.
 */
package com.teldavia.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.NewsFeedUpdatedEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.prediction.NewsListPredictionItem;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.mvp.presenter.NewsFeedPresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.NewsFeedType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.NewsFeedView;
import com.teldavia.android.mvp.view.PredictionBarView;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.PlayersScreenActivity;
import com.teldavia.android.ui.adapter.NewsInfoAdapter;
import com.teldavia.android.ui.adapter.OnUpdatePredictionNewsItemListener;
import com.teldavia.android.utils.CustomSwipeRefreshLayout;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

public class NewsFeedFragment extends PlayerlineBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, OnUpdatePredictionNewsItemListener, NewsFeedView, PredictionBarView, View.OnClickListener {

    private static final String CRASHLYTICS_LOG = "NewsFeedFragment";
    /**
     * Bundle key under which the list's scroll state is kept across recreation.
     */
    private static final String LIST_STATE = "listState";

    private CustomSwipeRefreshLayout mSwipeToRefreshLayout;
    private ListView mListView;
    private NewsInfoAdapter mNewsAdapter;
    private ProgressBar mPbNextPage;
    /**
     * Scroll state waiting to be applied: set from the saved bundle in onActivityCreated and
     * cleared by successLoadNewsFeed once it has restored it, so the restore happens a single
     * time, after rows exist.
     */
    private Parcelable mListState = null;
    private ProgressBar mProgressBar;
    /**
     * The request that started last; onRetryClicked switches on it, and only NEWS_FEED has a retry
     * path.
     */
    private RequestType mCurrentRequestType;
    /**
     * Row of the prediction most recently sent; failedPredictLine reports errors at this row,
     * while successPredictLine takes the row from the response.
     */
    private int mPredictionBarListPosition;

    /**
     * Filled in through the companion binder, which gets the instance from
     * provideNewsFeedPresenter.
     */
    @InjectPresenter
    NewsFeedPresenter mNewsFeedPresenter;

    @InjectPresenter
    PredictionBarPresenter mPredictionBarPresenter;

    @ProvidePresenter
    NewsFeedPresenter provideNewsFeedPresenter() {
        return new NewsFeedPresenter(getActivity());
    }

    @ProvidePresenter
    PredictionBarPresenter providePredictionBarPresenter() {
        return new PredictionBarPresenter(getActivity());
    }

    /**
     * The feed type read from the arguments; the other methods ask the presenter for the type
     * instead.
     */
    private NewsFeedType mNewsFeedType;

    //favorite news
    private LinearLayout mLlEmptyFollowedList;
    private Button mBtnFindPlayerToFollow;
    private TextView mTvNoData;

    /**
     * Adds infinite paging on top of the image loader's pause-on-scroll listener, whose flags keep
     * images loading during a slow scroll and pause them during a fling.
     */
    PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(imageLoader,
            false, true) {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // With no visible rows, which happens before the list is laid out, an empty list would
            // satisfy the end check (0 + 0 >= 0 - 5) and request a page at once.
            if (visibleItemCount == 0) {
                return;
            }
            //load next page when the end of the list is near
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                // Reached within five rows of the end: with 40 items, first visible 30 and 6
                // visible, 36 >= 35. The adapter's failed flag is cleared here even when no
                // request follows.
                if (mNewsAdapter != null) {
                    mNewsAdapter.setMoreRequestFailed(false);
                }
                // onScroll fires many times during one gesture, so these guards keep a request in
                // flight or the last page from starting another load.
                if (mNewsFeedPresenter.isLoading()){
                    return;
                }
                if (mNewsFeedPresenter.isLastPage()) {
                    return;
                }
                mPbNextPage.setVisibility(View.VISIBLE);
                // The counter is advanced before the load, so loadNewsFeed fetches the next page;
                // successLoadNewsFeed subtracts one to get back to the page just loaded.
                mNewsFeedPresenter.increaseCurrentPage();
                mNewsFeedPresenter.loadNewsFeed();
            }
        }
    };

    /**
     * Feed type and excluded sources go into the arguments, which survive recreation and are read
     * again in onCreate and onResume.
     */
    public static NewsFeedFragment getNewsFeedInstance(String listOfExcludedSources) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_news_feed_type",
                NewsFeedType.NEWS_FEED);
        args.putString("arg_excluded_news_sources", listOfExcludedSources);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sub-feed and followed feed also carry a player position, which initDataFromIntent forwards
     * only for these two types.
     */
    public static NewsFeedFragment getSubNewsFeedInstance(String playerPosition, String listOfExcludedSources) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_news_feed_type",
                NewsFeedType.SUB_NEWS_FEED);
        args.putString("arg_player_position", playerPosition);
        args.putString("arg_excluded_news_sources", listOfExcludedSources);
        fragment.setArguments(args);
        return fragment;
    }

    public static NewsFeedFragment getFavoriteFeedInstance(String playerPosition, String listOfExcludedSources) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_news_feed_type",
                NewsFeedType.FOLLOWED_NEWS_FEED);
        args.putString("arg_player_position", playerPosition);
        args.putString("arg_excluded_news_sources", listOfExcludedSources);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the presenter gets no feed type or excluded sources here.
        if (getArguments() == null) {
            return;
        }
        initDataFromIntent();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Takes the scroll state from the live list when there is one. Otherwise the state still
        // waiting to be restored is written.
        outState.putParcelable(LIST_STATE, mListView != null ? mListView.onSaveInstanceState() : mListState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The presenter picks the layout from the feed type set in onCreate; the view is inflated
        // without a parent.
        View v = inflater.inflate(mNewsFeedPresenter.getLayoutId(), null);
        initViews(v);
        setListeners();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the followed feed has the no-data text, which is filled with the stored sport name.
        if (mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mTvNoData.setText(String.format(getString(R.string.no_favorites),
                    SharedPreference.getData(getActivity(), "SPORT_ITEM")));
        }
        if (savedInstanceState != null) {
            // The state is only kept here; successLoadNewsFeed applies it once data has loaded.
            mListState = savedInstanceState.getParcelable(LIST_STATE);
        }
        // The adapter must exist before the load starts, because the load callbacks call into
        // mNewsAdapter.
        initAdapter();
        mNewsFeedPresenter.loadNewsFeed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The arguments are pushed to the presenter again on each resume.
        initDataFromIntent();

        if (!mNewsFeedPresenter.isLoading()) {
            hideProgressDialog();
        }

        // When follow state has been flagged as changed, the followed feed is reloaded from page
        // zero because its contents depend on who is followed; the other feeds update their items
        // in place and redraw.
        if (mNewsFeedPresenter.needInvalidateFollowUnfollowItems()) {
            if (mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
                refreshList();
            } else {
                mNewsFeedPresenter.invalidateFollowUnfollowItems();
                mNewsAdapter.notifyDataSetChanged();
            }
        } else {
            if (mNewsAdapter != null) {
                mNewsAdapter.notifyDataSetChanged();
            }
            // Loads again when there is no data or no items, for example after a first load that
            // failed; the loading flag is cleared before the call.
            if (mNewsFeedPresenter.getNewsFeedData() == null ||
                    mNewsFeedPresenter.getNewsFeedData().getNewsListItems().isEmpty()) {
                mNewsFeedPresenter.setLoading(false);
                mNewsFeedPresenter.loadNewsFeed();
            }
        }
    }

    @Override
    public void onRetryClicked() {
        // A failed prediction falls to default and is not retried. Past page zero the counter
        // already points at the page that failed, so only that page is requested again with the
        // footer spinner; on page zero the whole list is rebuilt.
        switch (mCurrentRequestType) {
            case NEWS_FEED:
                if (mNewsFeedPresenter.getCurrentPage() > 0) {
                    mPbNextPage.setVisibility(View.VISIBLE);
                    mNewsFeedPresenter.loadNewsFeed();
                } else {
                    refreshList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSendFeedbackClicked(String newsId) {
        // The news id is handed to the host activity as extra feedback info before the base
        // fragment's callback starts feedback; the cast needs the host to be a
        // BaseActionBarActivity.
        if (getActivity() != null) {
            ((BaseActionBarActivity)getActivity()).setZendeskFeedbackAdditionalInfo(newsId);
        }
        baseCallbacks.onSendFeedback();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The analytics session and both presenters follow the fragment's start and stop, in
        // matching order in onStart.
        FlurryAgent.onEndSession(getActivity());
        mNewsFeedPresenter.onStop();
        mPredictionBarPresenter.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity());
        mNewsFeedPresenter.onStart();
        mPredictionBarPresenter.onStart();
    }

    @Override
    public void onRefresh() {
        // Setting the spinner first makes startLoadNewsFeed see isRefreshing() and keep the list
        // shown instead of swapping in the full-screen progress bar.
        mSwipeToRefreshLayout.setRefreshing(true);
        refreshList();
    }

    private void initDataFromIntent() {
        // Casts the Serializable the factories stored; the general feed leaves the presenter's
        // player position unchanged.
        mNewsFeedType = (NewsFeedType) getArguments().getSerializable(
                "arg_news_feed_type");
        mNewsFeedPresenter.setNewsFeedType(mNewsFeedType);
        mNewsFeedPresenter.setExcludedSources(getArguments().getString("arg_excluded_news_sources"));
        if (mNewsFeedType == NewsFeedType.SUB_NEWS_FEED ||
                mNewsFeedType == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mNewsFeedPresenter.setPlayerPosition(getArguments().getString(
                    "arg_player_position"));
        }
    }

    private void initAdapter() {
        // The adapter gets the presenter's news list, the image options and this fragment as the
        // row listener for prediction, retry and feedback actions.
        mNewsAdapter = new NewsInfoAdapter(getActivity(), R.layout.news_list_item,
                mNewsFeedPresenter.getNewsList(), options, this);
        mNewsAdapter.setActivity((AppCompatActivity) getActivity());
        mListView.setAdapter(mNewsAdapter);

    }

    private void initViews(View v) {
        // The followed feed uses another list id and extra empty-state views; those fields stay
        // null for other types, and each later use of them checks the type first.
        if (mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mListView = (ListView) v.findViewById(R.id.favorite_news_list);
        } else {
            mListView = (ListView) v.findViewById(R.id.player_news_list);
        }

        mPbNextPage = (ProgressBar) v.findViewById(R.id.pb_next_page);

        mSwipeToRefreshLayout = (CustomSwipeRefreshLayout) v
                .findViewById(R.id.swipe_to_refresh_layout);

        mProgressBar = (ProgressBar) v.findViewById(R.id.pb_news_list);

        //favorite news
        if (mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mLlEmptyFollowedList = (LinearLayout) v.findViewById(R.id.ll_empty_container);
            mTvNoData = (TextView) v.findViewById(R.id.empty);
            mBtnFindPlayerToFollow = (Button) v.findViewById(R.id.btn_find_player_to_follow);
        }
    }

    private void setListeners() {
        // One listener handles both image pausing and next-page loading.
        mListView.setOnScrollListener(pauseOnScrollListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mNewsFeedPresenter.onNewsItemClick(position);
            }
        });
        mSwipeToRefreshLayout.setOnRefreshListener(this);
        // The button is looked up only for the followed feed, so the listener is set only then.
        if (mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mBtnFindPlayerToFollow.setOnClickListener(this);
        }
    }

    /**
     * Rebuilds the list from page zero. The stored follow-invalidate flag is cleared so onResume
     * does not reload again. Adapter and presenter lists are emptied, and page and last-page state
     * are reset before the load so that the first page is fetched. Setting the adapter again also
     * returns the list to its top.
     */
    private void refreshList() {
        SharedPreference
                .putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "false");
        mNewsAdapter.clear();
        if (mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mTvNoData.setVisibility(View.GONE);
        }

        mNewsFeedPresenter.resetCurrentPage();
        mNewsFeedPresenter.setLastPage(false);
        mNewsFeedPresenter.clearAllLists();

        mListView.setAdapter(mNewsAdapter);
        mNewsFeedPresenter.loadNewsFeed();
    }

    /**
     * Reports a NewsList view with the sport and the current page as text; startLoadNewsFeed calls
     * it once per load.
     */
    private void trackContentView() {
        String sportItem = SharedPreference.getData(getActivity(), "SPORT_ITEM");
        PLTrackingHelper trackingHelper = new PLTrackingHelper(getActivity());
        trackingHelper.trackContentView("NewsList",
                trackingHelper.buildSelectedSportPageMap(sportItem, String.valueOf(mNewsFeedPresenter.getCurrentPage())));
    }

    @Override
    public void onStartPredictionItemUpdate(NewsListPredictionItem item, int listPosition) {
        mPredictionBarListPosition = listPosition;

        // The row position goes along with the request; on success the position is read back from
        // the response.
        mPredictionBarPresenter.predictLine(item.getPlayerId(), item.getPredictionDirection(),
                item.getTypeId(), item.getPredictedValue(), "", item.getNewsId(), listPosition);
    }

    @Override
    public void startLoadNewsFeed() {
        mCurrentRequestType = RequestType.NEWS_FEED;
        trackContentView();
        // Only a first-page load that is not a pull-to-refresh hides the list behind the
        // full-screen progress bar; later pages use the footer spinner set by the scroll listener,
        // and a refresh keeps its own spinner.
        if (mNewsFeedPresenter.getCurrentPage() == 0 && !mSwipeToRefreshLayout.isRefreshing()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mSwipeToRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void failedLoadNewsFeed(ErrorType errorType, BaseServerEvent event) {
        if (mSwipeToRefreshLayout.isRefreshing()) {
            mSwipeToRefreshLayout.setRefreshing(false);
        }
        // The event cast must match the error type: network error events for no internet, timeout
        // and server error, and alert events for server alerts. Any error type not listed is
        // ignored.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
            case SERVER_ERROR:
                super.onServerError((NetworkErrorEvent) event);
                break;
            case SERVER_ALERT:
                super.onServerAlert((ServerAlertEvent) event);
                break;
        }

    }

    @Override
    public void successLoadNewsFeed() {
        // The result can arrive after the fragment has been removed; the views and activity are
        // not touched then.
        if (!isAdded()){
            return;
        }
        mSwipeToRefreshLayout.setVisibility(View.VISIBLE);
        int currentPage = mNewsFeedPresenter.getCurrentPage();
        // Gives the adapter the page just loaded: a counter of 3 becomes 2 and 1 becomes 0, while
        // the first page stays 0.
        mNewsAdapter.setCurrentNewsFeedPage(currentPage == 0 ? currentPage : currentPage - 1);

        BusProvider.getInstance().post(new NewsFeedUpdatedEvent());

        // Applied once, now that rows exist, then dropped so later pages do not jump back to it.
        if (mListState != null) {
            mListView.onRestoreInstanceState(mListState);
            mListState = null;
        }

        // Ads are requested and internal ads are inserted into the presenter's data before the
        // redraw.
        mNewsFeedPresenter.loadAd();
        mNewsFeedPresenter.insertInternalAds();
        mNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void emptyNewsFeedLoaded() {
        if (mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mLlEmptyFollowedList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void adLoaded() {
        mNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void adFailed() {
        mNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideProgress() {
        // Hides each loading indicator whichever one the load used, plus the followed-feed empty
        // view.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mSwipeToRefreshLayout.isRefreshing()) {
            mSwipeToRefreshLayout.setRefreshing(false);
        }
        if (mPbNextPage.getVisibility() == View.VISIBLE) {
            mPbNextPage.setVisibility(View.GONE);
        }
        if (mNewsFeedPresenter.getNewsFeedType() == NewsFeedType.FOLLOWED_NEWS_FEED) {
            mLlEmptyFollowedList.setVisibility(View.GONE);
        }
    }

    @Override
    public void startPredictLine() {
        // With this type set, a retry click from a row does nothing.
        mCurrentRequestType = RequestType.PREDICT_LINE;
    }

    @Override
    public void successPredictLine(PredictLineForPlayerResponse event) {
        int positionInNewsList = event.getPositionInNewsList();
        // Along with the row, the adapter is told whether that row is on screen, using the base
        // fragment's visibility check.
        mNewsAdapter.finalizePredictionItemUpdate(positionInNewsList, isListItemVisibleAtPosition(mListView, positionInNewsList));
    }

    @Override
    public void failedPredictLine(ErrorType errorType, BaseServerEvent event) {
        // Errors go to the stored row with the server's message; other error types, such as
        // network failures, leave the row as it is.
        switch (errorType) {
            case SERVER_ERROR:
                mNewsAdapter.handlePredictionItemError(mPredictionBarListPosition, ((NetworkErrorEvent) event).getErrorMessage());
                break;
            case SERVER_ALERT:
                mNewsAdapter.handlePredictionItemError(mPredictionBarListPosition, ((ServerAlertEvent) event).getMessage());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the find-player button of the followed feed uses this listener. REORDER_TO_FRONT
        // brings an existing players screen forward instead of starting another.
        if (view.getId() == R.id.btn_find_player_to_follow) {
            Intent intent = new Intent(getActivity(), PlayersScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

    }
}

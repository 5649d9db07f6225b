/*
 * Shows one news item on a pager page, either natively or, when the item carries a details URL, in
 * an embedded web view with back/forward buttons and thumbs voting. In native mode, loadNewsItem
 * requests the item and the reply arrives on the event bus. setSelectedNewsItem then fills the
 * header views and ad slots, initCommentsPage and prepareGroupedComments fill the comment adapter,
 * and onScroll pulls later pages through the comments presenter. Ads come back through onAdsLoaded
 * or onAdsLoadFailed as list rows or a banner above the comment field. mRequestType records the
 * last request so a retry can repeat it, and isCurrFragmentVisible keeps broadcast events from
 * touching hidden pages.
 */
package com.teldavia.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.mediation.MaxAd;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.ads.FlurryAdNative;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.NewsItemWithCommentsLoaded;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.VoteNewsSuccessEvent;
import com.teldavia.android.eventbus.follow.AddedFollowedPlayerEvent;
import com.teldavia.android.eventbus.follow.RemovedFollowedPlayerEvent;
import com.teldavia.android.listener.CommentGroupClickListener;
import com.teldavia.android.listener.CommentOptionsCallback;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.model.comments.grouping.BaseCommentGroup;
import com.teldavia.android.model.comments.grouping.GeneralCommentGroup;
import com.teldavia.android.model.prediction.PredictLineForPlayerResponse;
import com.teldavia.android.mvp.presenter.CommentsPresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.CommentsView;
import com.teldavia.android.mvp.view.PredictionBarView;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.BrowserActivity;
import com.teldavia.android.ui.activity.CommentEditActivity;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.ui.activity.InternalBrowser;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.ui.adapter.CommentsAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.CommentsGroupingManager;
import com.teldavia.android.utils.CustomSwipeRefreshLayout;
import com.teldavia.android.utils.FollowedUnfollowedPlayersDataHolder;
import com.teldavia.android.utils.ListViewUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.AdManager;
import com.teldavia.android.utils.ads.Ads;
import com.teldavia.android.utils.ads.AdsLoadManager;
import com.teldavia.android.utils.ads.AdsType;
import com.teldavia.android.utils.ads.FlurryHelper;
import com.teldavia.android.utils.ads.InternalAdsHelper;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.ads.callback.AdsLoadFailedCallback;
import com.teldavia.android.utils.ads.callback.AdsLoadedCallback;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.managers.DialogManager;
import com.teldavia.android.utils.managers.PredictionManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single instance acts as the callback for the network service, both presenters, the ad loader,
 * the comment list, the notifications switch and the error dialog, so every result path ends in a
 * method of this class.
 */
public class NewsItemFragment extends BaseItemFragment implements IPlayerLineView,
        View.OnClickListener, CommentOptionsCallback,
        AbsListView.OnScrollListener, CommentGroupClickListener, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed,
        SwipeRefreshLayout.OnRefreshListener, AdsLoadedCallback, AdsLoadFailedCallback, CompoundButton.OnCheckedChangeListener,
        CommentsView, PredictionBarView {

    /**
     * The three argument keys are shared between the factory methods and loadNewsItem, which reads
     * them back from getArguments() on first load and on every refresh.
     */
    protected static final String CURRENT_INDEX = "CURRENT_INDEX";
    protected static final String NEWS_ITEM_KEY = "NEWS_ITEM_KEY";

    protected static final String AD_SPACE_NAME = "AD_SPACE_NAME";
    private static final String CRASHLYTICS_TAG = "NewsItemFragment";
    /**
     * Request code for the player profile screen; onActivityResult uses its result to restyle the
     * follow button and the notifications switch.
     */
    protected static final int REQUEST_CODE_FOLLOW_OR_NOTIFICATIONS_STATUS_CHANGED = 1;

    /**
     * Assigned in onCreateView and used as the Context for all later work, so nothing that reads
     * it may run before the view is created.
     */
    private FragmentActivity mActivity;
    /**
     * Set only when the host is a NewsItemActivity; otherwise it stays null and the share actions
     * other than copy-link do nothing.
     */
    private NewsItemCallbacks callbacks;
    private PlayerLineDatabaseAdapter mDbAdapter;
    private OnNewsItemErrorListener mNewsItemErrorListener;

    private LinearLayout mLlWebNewsContainer, mLlNewsItemContainer;
    private WebView mWvNewsItem;
    private ProgressBar mPbNewsItem, mPbCommentsPage, mPbWebView;
    private ListView mLvComments;
    private CommentsAdapter mCommentsAdapter;
    private TextView playerNameText;
    private TextView mTvPlayerNameArrow, mTvFollowedNotificationTitle;
    private NewsItem selectedNewsItem;
    private ImageButton mIvFollow;
    private View mainView;
    private SwitchCompat mSwitchFollowedNotifications;
    private String newsId, playerId;
    private String mAdSpace;
    private CustomSwipeRefreshLayout mSwipeToRefreshLayout;

    @InjectPresenter
    CommentsPresenter mCommentsPresenter;

    @ProvidePresenter
    CommentsPresenter provideCommentsPresenter() {
        return new CommentsPresenter(getActivity());
    }

    @InjectPresenter
    PredictionBarPresenter mPredictionBarPresenter;

    @ProvidePresenter
    PredictionBarPresenter providePredictionBarPresenter() {
        return new PredictionBarPresenter(getActivity());
    }

    private ImageView mPlayerImage;
    private String sessionId;
    private RadioButton mRbThumbsUp, mRbThumbsDown;
    private Button mBtnForward, mBtnBackward;

    /**
     * Number of comment pages already applied. A page increments it only when it is grouped
     * normally, and it is also the page number passed to the next request; refresh resets it to
     * zero.
     */
    private int mCurrentCommentsPage = 0;
    /**
     * Set when a page request starts and cleared in initCommentsPage, so onScroll cannot send a
     * second request while one is in flight.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * When true, the next comments response is treated as a fetch of the newest comment after
     * posting, not as a new page; see initCommentsPage.
     */
    private boolean isNeedUpdateAfterNewCommentPosted = false;

    private List<NewsListItem> tempList = new ArrayList<NewsListItem>();
    /**
     * Last request kind issued by this fragment. onRetryClicked repeats it, and the error paths
     * use it to decide whether the prediction bar must be restored.
     */
    private RequestType mRequestType = RequestType.NEWS_ITEM_REQUEST;
    /**
     * These three what-codes for viewUpdateHandler are offset from the small codes 2, 4 and 6 that
     * the handler also accepts.
     */
    protected static final int DELETED_FAVORITE = 101;
    protected static final int ADDED_FAVORITE = 102;
    protected static final int ADDED_COMMENT = 103;

    private int mItemsToIgnoreCnt = 0;
    /**
     * Ad placement data for the current comment page. It comes from the news item on first load
     * and from each PlayerComments page afterwards, and placeAds reads it.
     */
    private HashMap<Integer, PLAdsItem> mInternalAdsItems;
    private ArrayList<Integer> mAdIndexesList = null;
    private ArrayList<Integer> mMoPubAdIndexesList = null;
    private InternalAdsHelper internalAdsHelper = null;
    private boolean newsItemLoadingFailed = false;
    /**
     * Comment id from the mention factory method. It is sent with the item request and later used
     * to scroll the list to that comment.
     */
    private String mentionCommentId = null;
    /**
     * True once the item is shown in the web view; refresh then reloads the page instead of
     * requesting comments again.
     */
    private boolean isWebViewMode = false;
    /**
     * Kept in step with the pager through setMenuVisibility. Every bus event that can reach all
     * pages at once is ignored while this is false.
     */
    private boolean isCurrFragmentVisible;
    // Own method implementations
    public static NewsItemFragment newInstance(NewsItem selectedNewsItem, int curIndex) {
        Log.d(TAG, "newInstance");
        NewsItemFragment f = new NewsItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(NEWS_ITEM_KEY, selectedNewsItem);
        args.putInt(CURRENT_INDEX, curIndex);
        args.putInt("current_member_vote", ((NewsListItem) selectedNewsItem).getCurrentMemberVote());
        switch (curIndex % 3) {
            case 0 : {
                args.putString(AD_SPACE_NAME, "pline_banner");
                break;
            }
            case 1 : {
                args.putString(AD_SPACE_NAME, "pline_banner_1");
                break;
            }
            case 2 : {
                args.putString(AD_SPACE_NAME, "pline_banner_2");
                break;
            }
        }
        f.setArguments(args);
        return f;
    }

    /**
     * Unlike newInstance, this stores neither an ad space nor the current vote, so loadNewsItem
     * uses the default ad space and the web view starts with no thumb selected.
     */
    public static NewsItemFragment newInstanceWithCommentId(NewsItem selectedNewsItem, int curIndex, String commentId) {
        NewsItemFragment f = new NewsItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(NEWS_ITEM_KEY, selectedNewsItem);
        args.putInt(CURRENT_INDEX, curIndex);
        args.putString("arg_comment_id", commentId);
        f.setArguments(args);
        return f;
    }

    /**
     * Views inflated in findViews and added to the comment list as headers, so they scroll with
     * the comments instead of staying fixed above them.
     */
    private View mLvNewsItemHeaderDescriptionView, mLvNewsItemHeaderPredictionBarView,
            mLvNewsCommentsTitleBarView, mLvAdsView, mLvFollowedNotificationsBar;

    private AdsLoadManager mAdsLoadManager;

    /**
     * The presenters follow the fragment's start/stop cycle, so their callbacks arrive only
     * between these two calls.
     */
    @Override
    public void onStart() {
        super.onStart();
        mCommentsPresenter.onStart();
        mPredictionBarPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mCommentsPresenter.onStop();
        mPredictionBarPresenter.onStop();
    }

        /*      handlers      */

    Handler viewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the progress dialog first, because each one ends a request that
            // showVisible a dialog, such as follow or unfollow.
            hideProgressDialog();
            switch (msg.what) {
                // Code 2 has no body and no break, so it runs the same error path as code 4; both
                // expect a NetworkErrorEvent in msg.obj.
                case 2 : {
                }
                case 4 : {
                    // A failed prediction or comment post left the bar's spinner showing, so the
                    // submit controls are brought back before the error dialog appears.
                    if (mRequestType == RequestType.PREDICT_LINE || mRequestType == RequestType.POST_COMMENT) {
                        updatePredictionBarUiAfterError();
                    }
                    showNetworkErrorDialog((NetworkErrorEvent) msg.obj);
                    break;
                }
                case 6 : {
                    ((BaseActionBarActivity) mActivity).showNeedLogoutDialog();
                    break;
                }
                case DELETED_FAVORITE : {
                    // The item's favorite flag is stored as a string. The preference flag is set
                    // to "true" so that other screens know the follow list changed.
                    selectedNewsItem.setFavorite("false");
                    SharedPreference.putData(mActivity, SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                    playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_selector));
                    mIvFollow.setImageResource(R.drawable.follow);
                    break;
                }
                case ADDED_FAVORITE : {
                    selectedNewsItem.setFavorite("true");
                    SharedPreference.putData(mActivity, SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                    playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_following_selector));
                    mIvFollow.setImageResource(R.drawable.following);
                    break;
                }
                case ADDED_COMMENT : {
                    mEtPredictionBar.setText("");
                    mEtPredictionBar.clearFocus();
                    break;
                }
            }
        }
    };

    /**
     * Applies one comments response to the list. The response is either the newest comment after a
     * post, when isNeedUpdateAfterNewCommentPosted is set, or a normal page. A null or empty list
     * marks the last page.
     */
    private void initCommentsPage(ArrayList<CommentItem> comments) {
        mPbNewsItem.setVisibility(View.GONE);
        mLvComments.setVisibility(View.VISIBLE);
        mPbCommentsPage.setVisibility(View.GONE);

        // Cleared before anything else so that onScroll may ask for the next page once this one is
        // on screen.
        isLoading = false;

        if (comments != null && comments.size() != 0) {
            mLvNewsCommentsTitleBarView.setVisibility(View.VISIBLE);
        }

        try {
            if (comments != null && comments.size() > 0) {
                // After a post, the newest comment is fetched as page 0. Only its first element is
                // placed on top, and its separator is turned off so it joins the existing list.
                // The page counter is left unchanged.
                if (isNeedUpdateAfterNewCommentPosted) {
                    comments.get(0).isSeparator = false;
                    mCommentsAdapter.addItemOnTopOfList(comments.get(0));
                    mLvComments.setSelectionAfterHeaderView();
                    isNeedUpdateAfterNewCommentPosted = false;
                } else {
                    mCurrentCommentsPage++;
                    prepareGroupedComments(comments);
                }
            } else {
                // An empty page still gets a native ad requested at index 0, so a list without
                // comments can show an ad row.
                if (comments != null && comments.isEmpty()) {
                    mAdsLoadManager.setAdSpace("comment-list_native");
                    mAdsLoadManager.loadAdsForIndex(0, AdsType.FLURRY, true);
                }
                isLastPage = true;
            }
            // The adapter is attached lazily, because the first response may come through this
            // path or through setSelectedNewsItem.
            if (mLvComments.getAdapter() == null) {
                mLvComments.setAdapter(mCommentsAdapter);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * This scroll callback also decides whether swipe-to-refresh is allowed: it is enabled only
     * when the first row is at position 0 with its top edge at 0, so pulling down mid-list scrolls
     * instead of refreshing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            boolean mIsCommentsLastItemReached = false;
            if (mLvComments != null && mLvComments.getChildCount() > 0) {
                // check if the first item of the list is visible
                boolean firstItemVisible = mLvComments.getFirstVisiblePosition() == 0;
                // check if the top of the first item is visible
                boolean topOfFirstItemVisible = mLvComments.getChildAt(0).getTop() == 0;
                // enabling or disabling the refresh layout
                mIsCommentsLastItemReached = firstItemVisible && topOfFirstItemVisible;
            }

            mSwipeToRefreshLayout.setEnabled(mIsCommentsLastItemReached);

            if (mLvComments.getAdapter() == null || mLvComments.getAdapter().getCount() == 0) {
                return;
            }

            // When the item has no pagination info, nextItems stays "0", which the server uses to
            // mean nothing more to load.
            String nextItems = "0";
            if(selectedNewsItem.commentsPagination != null && selectedNewsItem.commentsPagination.nextItems != null) {
                nextItems = selectedNewsItem.commentsPagination.nextItems.trim();
            }

            // Loads ahead when the user is within five rows of the end. For example, with 30 rows,
            // the first visible at 20 and 6 visible, 26 >= 25 starts a load.
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 5 && !isLoading) {
                if (!isLastPage && !"0".equals(nextItems)) {
                    isLoading = true;
                    mPbCommentsPage.setVisibility(View.VISIBLE);
                    // A request goes out only after at least one page has been applied, because
                    // the counter doubles as the next page number.
                    if (mCurrentCommentsPage > 0) {
                        loadNextCommentsPage(mCurrentCommentsPage);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a pager over the news items that the loaded comments point to. Each entry copies
     * player name, position and image from the current item. Ids of "0" or null are skipped, and
     * repeats are dropped through the list's contains check.
     */
    @Override
    public void onCommentGroupClick(String newsItemId) {
        ArrayList<NewsListItem> listNews = new ArrayList<NewsListItem>();
        for (CommentItem ni : mCommentsAdapter.getComments()) {
            if (ni.newsItemId != null && !"0".equals(ni.newsItemId)) {
                NewsListItem nli = new NewsListItem();
                // Long.parseLong throws on a non-numeric id, so the server's newsItemId must be
                // digits.
                nli.Id = Long.parseLong(ni.newsItemId);
                nli.ID = ni.newsItemId;
                nli.ItemID = playerId;
                nli.timePst = ni.newsItemCreatedDate;
                nli.Name = selectedNewsItem.Name;
                nli.title = ni.newsItemTitle;
                nli.Position = selectedNewsItem.Position;
                nli.imageUrl = selectedNewsItem.imageUrl;
                if (!listNews.contains(nli)) {
                    listNews.add(nli);
                }
            }
        }

        Utils.openNewsViewPager(mActivity, listNews, playerId, newsItemId, null, true);
    }

    /**
     * Dispatches on mRequestType, so the retry repeats whichever request last recorded its type;
     * kinds not listed do nothing.
     */
    @Override
    public void onRetryClicked() {
        // Clears the reference to the dismissed dialog so that a new failure can show another one.
        mNetworkErrorDialog = null;
        switch (mRequestType) {
            case NEWS_ITEM_REQUEST:
                mPbNewsItem.setVisibility(View.VISIBLE);
                PlayerlineService.getNewsItemWithComments(mActivity, newsId, mentionCommentId, this);
                break;
            case PREDICT_LINE:
                submitPrediction();
                break;
            case POST_COMMENT:
                handlePostComment();
                break;
            case FOLLOW:
            case UNFOLLOW:
                handleFollowUnfollow();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSendFeedbackClicked(String msg) {
        ((BaseActionBarActivity) mActivity).setZendeskFeedbackAdditionalInfo(msg);
        baseCallbacks.onSendFeedback();
    }

    @Override
    public void onRefresh() {
        if(isWebViewMode) {
            mWvNewsItem.reload();
            return;
        }
        mSwipeToRefreshLayout.setRefreshing(true);
        // Everything derived from the last response is dropped before reloading, so ads and
        // comments are not inserted twice. The page counter and isLastPage are reset as well.
        tempList.clear();
        mCurrentCommentsPage = 0;
        isLastPage = false;
        // Nulling the item forces loadNewsItem to read it again from the arguments. If there are
        // no arguments it stays null until a response arrives.
        selectedNewsItem = null;
        mCommentsAdapter.clear();
        if (mInternalAdsItems != null && (!mInternalAdsItems.isEmpty())) {
            mInternalAdsItems.clear();
        }
        if (mAdIndexesList != null && (!mAdIndexesList.isEmpty())) {
            mAdIndexesList.clear();
        }
        if (mMoPubAdIndexesList != null && (!mMoPubAdIndexesList.isEmpty())) {
            mMoPubAdIndexesList.clear();
        }
        loadNewsItem(getArguments());
    }

    /**
     * A failed ad still becomes a row when ads go inline, carrying the error code (FLURRY) or
     * message (MOPUB) so the adapter can render it. In banner mode the error is shown only when
     * the SHOW_ADS_ERRORS preference is set, and not at all once a banner exists.
     */
    @Override
    public void onAdsLoadFailed(AdsType type, int errorCode, String errorMessage, int index) {
        Log.d(TAG, "Ads fetching failed with index " + index);
        if (!selectedNewsItem.isShowAdAboveCommentField() && !selectedNewsItem.isShowMoPubAdAboveCommentField()) {
            CommentItem ci = new CommentItem();
            if (type == AdsType.FLURRY) {
                ci.setShowFlurryAds(true);
                ci.setFlurryAdErrorCode(errorCode);
            } else if (type == AdsType.MOPUB) {
                ci.setShowMopubAd(true);
                ci.setMaxErrorMessage(errorMessage);
            }
            // Inserting at the requested index shifts every later row down by one, so the index
            // must be an adapter position, not counting header views.
            mCommentsAdapter.addItemToIndex(index, ci);
            mCommentsAdapter.notifyDataSetChanged();
        } else {
            if (isAdsAboveCommentFieldExists) {
                return;
            }

            try {
                switch (type) {
                    case FLURRY:
                        if (SharedPreference.getBooleanData(mActivity, SharedPreference.SHOW_ADS_ERRORS)) {
                            showFlurryAds(errorCode);
                        }
                        break;
                    case MOPUB:
                        if (SharedPreference.getBooleanData(mActivity, SharedPreference.SHOW_ADS_ERRORS)) {
                            showMoPubAdsError(errorMessage);
                        }
                        break;
                    default:
                        break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A successful ad is inserted as a list row at its index, unless the item asks for an ad above
     * the comment field. In that case it fills that banner, unless a banner is already shown.
     */
    @Override
    public void onAdsLoaded(Ads ads, AdsType type, int index) {
        Log.d(TAG, "ads loaded for index " + index);
        if (!selectedNewsItem.isShowAdAboveCommentField() && !selectedNewsItem.isShowMoPubAdAboveCommentField()) {
            CommentItem ci = new CommentItem();
            switch (type) {
                case FLURRY:
                    ci.setShowFlurryAds(true);
                    ci.setFlurryAdNative((FlurryAdNative) ads.getAds());
                    break;
                case MOPUB:
                    ci.setShowMopubAd(true);
                    ci.setMaxAd((MaxAd) ads.getAds());
                    break;
                default:
                    break;
            }

            mCommentsAdapter.addItemToIndex(index, ci);
            mCommentsAdapter.notifyDataSetChanged();
        } else {
            if (isAdsAboveCommentFieldExists) {
                return;
            }

            switch (type) {
                case FLURRY:
                    displayFlurryAds((FlurryAdNative) ads.getAds());
                    break;
                case MOPUB:
                    displayMaxAds((MaxAd) ads.getAds());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every pager page receives this event, so the response is matched to this page's id first.
     * Items without an ID are matched by their jumbotron id instead.
     */
    @Subscribe
    public void onNewsItemWithCommentsLoaded(NewsItemWithCommentsLoaded event) {
        NewsItem item = event.getNewsItemResponse().getNewsItemData();

        if (item.ID == null && item.getJumbotronId() != null) {
            if (!item.getJumbotronId().equals(newsId)) {
                return;
            }
        } else if (!item.ID.equals(newsId)) {
            return;
        }

        mSwipeToRefreshLayout.setRefreshing(false);
        mPbNewsItem.setVisibility(View.GONE);
        mLvComments.setVisibility(View.VISIBLE);
        mPbCommentsPage.setVisibility(View.GONE);

        // Old rows are dropped before the new item is applied, so a refresh does not append to the
        // previous list.
        if (mCommentsAdapter != null) {
            mCommentsAdapter.clear();
        }

        try {
            selectedNewsItem = item;
            // With no comments, the "comments" title header is removed from the list instead of
            // being hidden.
            if (selectedNewsItem.comments.size() == 0) {
                if (mLvComments != null && mLvNewsCommentsTitleBarView != null) {
                    mLvComments.removeHeaderView(mLvNewsCommentsTitleBarView);
                }
            }
            if(selectedNewsItem.statistics != null && selectedNewsItem.statistics.predictions != null) {
                initPredictionBar(selectedNewsItem.statistics.predictions, selectedNewsItem.Position);
            }
        } catch (NullPointerException e) {
            isPredictionAvailable = false;
            e.printStackTrace();
        }

        setSelectedNewsItem();

        initCommentUsersList(selectedNewsItem.getCommentUsers());
    }

    @Override
    public void failedApiRequest(RequestType requestType, ErrorType errorType, BaseServerEvent event) {

    }

    @Override
    @Subscribe
    public void onServerError(final NetworkErrorEvent event) {
        newsItemLoadingFailed = true;

        if (!isCurrFragmentVisible || !isAdded()) {
            return;
        }
        hideProgressDialog();
        showNetworkErrorDialog(event);
        mPbNewsItem.setVisibility(View.GONE);
        if(event != null && event.getUrl() != null && event.getUrl().contains("/Api/v3/postcomment.json")) {
            mPbPrediction.setVisibility(View.GONE);
            mTvSubmitComment.setVisibility(View.VISIBLE);
        } else if(event != null && event.getUrl() != null && event.getUrl().contains("/Api/v3/vote.json")) {
            handleUIAfterPredictionFailed(event.getErrorMessage());
        }
    }

    @Override
    @Subscribe
    public void onServerAlert(final ServerAlertEvent event) {
        if (isCurrFragmentVisible && isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    DialogManager.getInstance().showServerAlertDialog(mActivity, event.getTitle(), event.getMessage(),
                            0, "OK");
                }
            });
        }
        if(event != null && event.getUrl() != null && event.getUrl().contains("/Api/v3/postcomment.json")) {
            mPbPrediction.setVisibility(View.GONE);
            mTvSubmitComment.setVisibility(View.VISIBLE);
        } else if(event != null && event.getUrl() != null && event.getUrl().contains("/Api/v3/vote.json")) {
            handleUIAfterPredictionFailed(event.getMessage());
        }
    }

    @Override
    public void askToLogin() {

    }

    @Override
    public void askToMakePrediction() {

    }

    @Override
    public void onCommentEmpty() {

    }

    /**
     * The follow state is written to the shared holder at once, and the switch is set without
     * firing its listener. The colors and the model flag change later, when viewUpdateHandler
     * handles ADDED_FAVORITE.
     */
    @Subscribe
    public void onFollowedPlayer(AddedFollowedPlayerEvent event) {
        if (!isCurrFragmentVisible) {
            return;
        }
        Log.d(TAG, "onFollowedPlayer " + selectedNewsItem.title);
        Message msg = new Message();
        msg.what = ADDED_FAVORITE;
        FollowedUnfollowedPlayersDataHolder.getInstance().addPlayerId(selectedNewsItem.ItemID, true);
        showHideNotificationBar(true);
        enableDisableNotificationsSwitch(selectedNewsItem.isNotifications());
        mSwitchFollowedNotifications.setSelected(selectedNewsItem.isNotifications());
        viewUpdateHandler.sendMessage(msg);

    }

    @Subscribe
    public void onUnfollowedPlayer(RemovedFollowedPlayerEvent event) {
        if (!isCurrFragmentVisible) {
            return;
        }
        Log.d(TAG, "oUnfollowedPlayer " + selectedNewsItem.title);
        Message msg = new Message();
        msg.what = DELETED_FAVORITE;
        FollowedUnfollowedPlayersDataHolder.getInstance().addPlayerId(selectedNewsItem.ItemID, false);
        showHideNotificationBar(false);
        viewUpdateHandler.sendMessage(msg);
    }

    @Subscribe
    public void onVoteNewsSuccess(VoteNewsSuccessEvent event) {
        if (!isCurrFragmentVisible) {
            return;
        }
        Log.d(TAG, "onVoteNewsSuccess");
        selectedNewsItem.setCurrentMemberVote(event.getVoteState());
        Toast toast = Toast.makeText(mActivity,
                (event.getVoteState() == 1) ? getString(R.string.vote_more_content) : getString(R.string.vote_less_content),
                Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void startLoadComments() {
        Log.d(TAG, "loadNextCommentsPage called");
    }

    /**
     * The ad indexes of this page replace the previous ones before initCommentsPage runs, because
     * placeAds, called while the page is grouped, reads them to place ads for this page.
     */
    @Override
    public void successLoadComments(final PlayerComments comments) {
        if (!isCurrFragmentVisible) {
            return;
        }
        Log.d(TAG, "onPlayerCommentsLoaded");
        mAdIndexesList = comments.getAdsIndexes();
        mMoPubAdIndexesList = comments.getMoPubAdIndexes();
        mInternalAdsItems = comments.getInternalAdsItems();
        Log.d(TAG, "onCommentsPageLoaded");

        try {
            initCommentsPage(comments.playerCommentsData.comments);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startPostComment() {
        mRequestType = RequestType.POST_COMMENT;
        mTvSubmitComment.setVisibility(View.GONE);
        mPbPrediction.setVisibility(View.VISIBLE);
    }

    /**
     * The new comment goes on top and the list scrolls to position 1. Both the submit button and
     * the spinner are hidden, since the input was just cleared.
     */
    @Override
    public void successPostComment(CommentItem item) {
        if (!isCurrFragmentVisible || !isAdded()) {
            return;
        }
        mCommentsAdapter.addItemOnTopOfList(item);
        mEtPredictionBar.setText("");
        mPbPrediction.setVisibility(View.GONE);
        mTvSubmitComment.setVisibility(View.GONE);
        mLvComments.smoothScrollToPosition(1);
        ActivityUtils.hideKeyboard((AppCompatActivity) mActivity);
    }

    @Override
    public void successCommentFlagUnflag(boolean isFlagged, String commentId) {
        if (!isCurrFragmentVisible) {
            return;
        }

        finilizeFlagUnflag(isFlagged, commentId);
    }

    @Override
    public void onCommentDeleted(String commentId) {
        if (!isCurrFragmentVisible) {
            return;
        }
        // The comment's id is mapped to its current adapter position, which shifts as ads and
        // headers are inserted, before the row is removed.
        mCommentsAdapter.removeItemFromIndex(mCommentsAdapter.getCommentPositionById(commentId));
    }

    /**
     * Fires only for user taps; enableDisableNotificationsSwitch detaches this listener while it
     * sets the switch.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        handleChangeNotificationsState(isChecked);
    }

    @Override
    public void startEnablePlayerNotifications() {

    }

    @Override
    public void startDisablePlayerNotifications() {

    }

    @Override
    public void successEnableDisableNotifications(boolean notificationsEnable) {
        mSwitchFollowedNotifications.setSelected(notificationsEnable);
    }

    @Override
    public void startPredictLine() {
        mPbPrediction.setVisibility(View.VISIBLE);
        mPredictionManager.sumbitPrediction();
    }

    @Override
    public void readyToPostComment() {

    }

    /**
     * After a successful prediction, the direction the user did not choose is shown disabled. For
     * example, "up" greys out the lower button. A returned non-empty comment is placed on top of
     * the list. Finally the chosen side's label shows the predicted value.
     */
    @Override
    public void successPredictLine(final PredictLineForPlayerResponse response) {
        if (!isCurrFragmentVisible) {
            return;
        }
        Log.d(TAG, "onPredictedLineSuccessfully");
        if (response == null) {
            return;
        }

        String predictionType = response.getPredictionType();
        Log.d(TAG, "predictionType: " + predictionType);
        CommentItem commentItem = null;
        if (response.data != null && response.data.getCommentItem() != null) {
            commentItem = response.data.getCommentItem();
        }
        boolean isCommentAdded = false;
        // The comment text is read without a null check, so a returned comment item must carry
        // non-null text.
        if (commentItem != null && !commentItem.comment.isEmpty()) {
            isCommentAdded = true;
        }

        isPredictionMade = true;
        mTvPredictionStatus.setTextColor(getResources().getColor(R.color.pl_bt_green));
        mTvPredictionStatus.setVisibility(View.VISIBLE);
        mTvSubmitPrediction.setVisibility(View.GONE);
        mPbPrediction.setVisibility(View.GONE);
        if (predictionType.equals("up")) {
            mLlPredictionLowerCancel.setVisibility(View.GONE);
            mLlPredictLower.setVisibility(View.VISIBLE);
            mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn_disabled);
            mTvPredictionLowerText.setText(getString(R.string.predict_lower_text));
        } else {
            mLlPredictionHigherCancel.setVisibility(View.GONE);
            mLlPredictHigher.setVisibility(View.VISIBLE);
            mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn_disabled);
            mTvPredictionHigherText.setText(getString(R.string.predict_higher_text));
        }

        if (isCommentAdded) {
            mTvPredictionStatus.setText(getString(R.string.prediction_with_comment_submitted_text));
            if (commentItem != null) {
                mCommentsAdapter.addItemOnTopOfList(commentItem);
                mEtPredictionBar.setText("");
            } else {
                updateListWithNewComment();
            }
        } else {
            mTvPredictionStatus.setText(getString(R.string.prediction_submitted_text));
        }

        updatePredictionLabelsAfterPredictionMade(predictionType, mTvPredictValue.getText().toString());

    }

    @Override
    public void failedPredictLine(ErrorType errorType, BaseServerEvent event) {

    }

    @Override
    public void hideProgress() {
        mPbNewsItem.setVisibility(View.GONE);
    }

    /**
     * The host must implement OnNewsItemErrorListener, which onConnectionError uses for connection
     * failures; otherwise attaching fails with a ClassCastException that names the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mNewsItemErrorListener = (OnNewsItemErrorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewsItemErrorListener");
        }
        Log.d(TAG, "onAttach");
        if (activity instanceof NewsItemActivity)
            callbacks = (NewsItemCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Every share action is tracked before it is handled. The player id sent with it falls back to
     * 0 when ItemID is null or not numeric.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(mActivity);
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("label", selectedNewsItem.Name);

        long id;
        try {
            if (selectedNewsItem == null || selectedNewsItem.ItemID == null) {
                id = 0;
            } else {
                id = Long.parseLong(selectedNewsItem.ItemID);
            }
        } catch (NumberFormatException e) {
            id = 0;
        }
        eventParams.put("id", playerId);
        plTrackingHelper.trackEvent("NewsItemSharingMenu", "Share",
                selectedNewsItem.Name, id, eventParams);
        switch (item.getItemId()) {
            case R.id.action_email:
                if (callbacks != null)
                    callbacks.shareViaEmail(selectedNewsItem);
                // falls through: sharing via e-mail copies the link as well
            case R.id.action_copy_link:
                // The presence of webEmailText decides whether anything is copied, but the value
                // copied is hashUrl.
                if (selectedNewsItem.webEmailText != null) {
                    Utils.copyToClipboard(mActivity, selectedNewsItem.hashUrl);
                    Toast.makeText(mActivity, getString(R.string.link_save_to_clipboard), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, getString(R.string.not_found_data_for_save_to_clipboard), Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_sms:
                if (callbacks != null)
                    callbacks.shareViaSMS(selectedNewsItem);
                return true;
            case R.id.action_facebook:
                if (callbacks != null)
                    callbacks.shareViaFacebook(selectedNewsItem);
                return true;
            case R.id.action_twitter:
                if (callbacks != null)
                    callbacks.shareViaTwitter(selectedNewsItem);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
        if (internalAdsHelper != null) {
            internalAdsHelper.release();
        }
    }

    /**
     * findViews must run before findAdsViews and setListeners, because it both looks up the views
     * and adds the header views they live in. Ads and the notification bar start hidden until the
     * item and its follow state are known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_item, null);
        mActivity = getActivity();

        this.findViews(rootView);
        findAdsViews(mLvAdsView);
        showHideNotificationBar(false);
        mLlAdsBanner.setBackgroundColor(getResources().getColor(R.color.darker_grey));
        mLlAdsBanner.setVisibility(View.GONE);
        mLlAdsMainData.setVisibility(View.GONE);

        this.setListeners();
        Log.d(TAG, "onCreateView");

        return rootView;
    }

    /**
     * The adapter and PredictionManager depend on views found in onCreateView, so they are built
     * here. The ad loader is created after the request starts, which is possible because the
     * response always arrives asynchronously.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDbAdapter = new PlayerLineDatabaseAdapter(mActivity);
        sessionId = SharedPreference.getData(mActivity, SharedPreference.SESSION_ID);

        mPlayerImage = (ImageView) mainView.findViewById(R.id.player_image);
        int defaultProfileImage = getDefaultPlayerImage(SharedPreference.getData(mActivity, "SPORT_ITEM"));
        mPlayerImage.setImageResource(defaultProfileImage);

        mCommentsAdapter = new CommentsAdapter(mActivity, imageLoader, getDisplayImageOptionsForComments());
        mCommentsAdapter.setCommentOptionsCallback(this);
        mCommentsAdapter.setmCommentGroupClickListener(this);
        mCommentsAdapter.setActivity((AppCompatActivity) mActivity);
        mPredictionManager = new PredictionManager(mActivity, initAndGetPredictionBarViewsMap());
        if (getArguments() != null && getArguments().containsKey("arg_comment_id")) {
            mentionCommentId = getArguments().getString("arg_comment_id");
        }
        this.loadNewsItem(getArguments());

        // The counter is zero for a fresh fragment. It is only positive when this view is rebuilt
        // on an instance that already applied pages, and then the next page is requested again
        // with the list hidden behind the spinner.
        if (mCurrentCommentsPage > 0) {
            mPbNewsItem.setVisibility(View.VISIBLE);
            mLvComments.setVisibility(View.GONE);
            loadNextCommentsPage(mCurrentCommentsPage);
        }
        mAdsLoadManager = new AdsLoadManager(mActivity, "comment-list_native", this, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOLLOW_OR_NOTIFICATIONS_STATUS_CHANGED:
                    // If the profile screen did not return a follow state, the item's current
                    // favorite flag is kept.
                    boolean isFollowStatusSelected = data.getBooleanExtra("arg_follow_status",
                            selectedNewsItem.isFavorite());
                    boolean areNotificationsEnabled = data.getBooleanExtra("arg_notifications_state", false);
                    if (isFollowStatusSelected) {
                        playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_following_selector));
                        mIvFollow.setImageResource(R.drawable.following);
                        showHideNotificationBar(true);
                    } else {
                        playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_selector));
                        mIvFollow.setImageResource(R.drawable.follow);
                        showHideNotificationBar(false);
                    }
                    enableDisableNotificationsSwitch(areNotificationsEnabled);
                    break;
                // Result of the comment edit screen started with code 307: the edited text
                // replaces the matching row's comment in place.
                case 307:
                    if (data == null || (data != null && data.getExtras() == null)) {
                        return;
                    }
                    CommentItem commentItem = (CommentItem) mCommentsAdapter.getItem(mCommentsAdapter.getCommentPositionById(
                            data.getStringExtra("arg_comment_id")));
                    commentItem.comment = data.getStringExtra("arg_comment_text");
                    mCommentsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Adapter positions exclude the list's header views, so their count is added. For example, a
     * comment at adapter position 3 with five headers scrolls to list position 8.
     */
    private void scrollToCommentWhenUserHasMentionedIfNeeded() {
        if (mentionCommentId == null) {
            return;
        }
        int positionToScroll = mCommentsAdapter.getCommentPositionById(mentionCommentId);
        Log.d(TAG, "Position to scroll: " + positionToScroll);
        Log.d(TAG, "First visible pos: " + String.valueOf(mLvComments.getFirstVisiblePosition()));
        Log.d(TAG, "Last visible pos:" + String.valueOf(mLvComments.getLastVisiblePosition()));
        ListViewUtils.smoothScrollToPosition(mLvComments, positionToScroll + mLvComments.getHeaderViewsCount());
    }

    /**
     * An empty input is sent as a null comment, so a prediction can be made without text. The line
     * type comes from the loaded statistics, which must therefore be present.
     */
    private void submitPrediction() {
        String commentText;
        if (!mEtPredictionBar.getText().toString().isEmpty()) {
            commentText = mEtPredictionBar.getText().toString();
        } else {
            commentText = null;
        }
        mRequestType = RequestType.PREDICT_LINE;
        mPredictionBarPresenter.predictLine(selectedNewsItem.ItemID,
                mPredictionManager.getPredictionDirection(),
                selectedNewsItem.statistics.predictions.predictionLines.typeId,
                mTvPredictValue.getText().toString(), commentText, null,
                0);
    }

    /**
     * Flagged comment ids are kept in the local database, which opinionated
     * onCommentFlagUnflagClicked reads to decide between flagging and unflagging. The database is
     * opened and closed around each change.
     */
    private void finilizeFlagUnflag(boolean isFlagged, String commentId) {
        mDbAdapter.open();
        if (isFlagged) {
            mDbAdapter.addFlaggedComment(commentId);
        } else {
            mDbAdapter.removeFlaggedComment(commentId);
        }
        mCommentsAdapter.completeItemFlagUpdating(commentId);
        mCommentsAdapter.notifyDataSetChanged();
        mDbAdapter.close();
    }

    private void findViews(View view) {
        mSwipeToRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mWvNewsItem = view.findViewById(R.id.wv_news_item);
        mLlWebNewsContainer = view.findViewById(R.id.ll_web_news_container);
        playerNameText = (TextView) view.findViewById(R.id.text_player_name);
        mTvPlayerNameArrow = (TextView) view.findViewById(R.id.tv_player_name_arrow);
        mPbNewsItem = (ProgressBar) view.findViewById(R.id.pb_comments);
        mPbCommentsPage = (ProgressBar) view.findViewById(R.id.pb_comments_page);
        mIvFollow = (ImageButton) view.findViewById(R.id.iv_follow);
        mainView = view.findViewById(R.id.NewsItemLayout);
        mLvComments = (ListView) view.findViewById(R.id.lv_comments);
        mPbWebView = view.findViewById(R.id.progress_bar_web_view);
        mLlNewsItemContainer = view.findViewById(R.id.ll_news_item_container);

        mLvNewsItemHeaderDescriptionView = mActivity.getLayoutInflater().inflate(R.layout.header_news_item_description, null);
        mLvNewsItemHeaderPredictionBarView = mActivity.getLayoutInflater().inflate(R.layout.prediction_bar_layout, null);
        mLvNewsCommentsTitleBarView = mActivity.getLayoutInflater().inflate(R.layout.header_news_comments_title, null);
        mLvAdsView = mActivity.getLayoutInflater().inflate(R.layout.list_flurry_ads_item, null);
        mLvFollowedNotificationsBar = mActivity.getLayoutInflater().inflate(R.layout.followed_notifications_bar, null);
        // The header order fixes list positions: notifications bar 0, description 1, ads 2,
        // prediction bar 3, comments title 4. onReplyClicked relies on this. None of the headers
        // can be selected.
        mLvComments.addHeaderView(mLvFollowedNotificationsBar, mLvComments, false);
        mLvComments.addHeaderView(mLvNewsItemHeaderDescriptionView, "desc", false);
        mLvComments.addHeaderView(mLvAdsView, "ads_view", false);
        mLvComments.addHeaderView(mLvNewsItemHeaderPredictionBarView, "prediction_bar", false);
        mLvComments.addHeaderView(mLvNewsCommentsTitleBarView, "news_comments_bar", false);
        // Fills the prediction bar fields used later by setListeners and
        // initAndGetPredictionBarViewsMap, so it must come after the prediction bar header is
        // inflated.
        findPredictionBarViews(mLvNewsItemHeaderPredictionBarView);
        mSwitchFollowedNotifications = (SwitchCompat) mLvFollowedNotificationsBar.findViewById(R.id.switch_followed_notifications);
        mTvFollowedNotificationTitle = mLvFollowedNotificationsBar.findViewById(R.id.tv_title);
        mBtnForward = view.findViewById(R.id.btn_forward);
        mBtnBackward = view.findViewById(R.id.btn_backward);
        mRbThumbsUp = (RadioButton) view.findViewById(R.id.rb_thumbs_up);
        mRbThumbsDown = (RadioButton) view.findViewById(R.id.rb_thumbs_down);
        mBtnForward.setBackground(AppCompatResources
                .getDrawable(getActivity(), R.drawable.ic_navigate_next_32dp));

        mBtnBackward.setBackground(AppCompatResources
                .getDrawable(getActivity(), R.drawable.ic_navigate_before_32dp));
    }

    private void setListeners() {
        mSwipeToRefreshLayout.setOnRefreshListener(this);
        mTvSubmitComment.setOnClickListener(this);
        mEtPredictionBar.addTextChangedListener(commentInputWatcher);
        mLvComments.setOnScrollListener(this);
        mLlPredictHigher.setOnClickListener(this);
        mLlPredictLower.setOnClickListener(this);
        mTvSubmitPrediction.setOnClickListener(this);
        mLlPredictionHigherCancel.setOnClickListener(this);
        mLlPredictionLowerCancel.setOnClickListener(this);
        mSwitchFollowedNotifications.setOnCheckedChangeListener(this);
        mBtnBackward.setOnClickListener(this);
        mBtnForward.setOnClickListener(this);
        mRbThumbsUp.setOnClickListener(this);
        mRbThumbsDown.setOnClickListener(this);
    }

    /**
     * Hands the prediction bar views to PredictionManager, keyed by their field names as strings.
     */
    private HashMap<String, Object> initAndGetPredictionBarViewsMap() {
        HashMap<String, Object> predictionBarViews = new HashMap<String, Object>();
        predictionBarViews.put("mEtPredictionBar", mEtPredictionBar);
        predictionBarViews.put("mEtPredictionBar", mEtPredictionBar);
        predictionBarViews.put("mTvSubmitPrediction", mTvSubmitPrediction);
        predictionBarViews.put("mTvSubmitComment", mTvSubmitComment);
        predictionBarViews.put("mLlPredictLower", mLlPredictLower);
        predictionBarViews.put("mLlPredictionLowerCancel", mLlPredictionLowerCancel);
        predictionBarViews.put("mLlPredictionHigherCancel", mLlPredictionHigherCancel);
        predictionBarViews.put("mLlPredictHigher", mLlPredictHigher);
        predictionBarViews.put("mLlPredictLower", mLlPredictLower);
        predictionBarViews.put("mTvPredictionHigherText", mTvPredictionHigherText);
        predictionBarViews.put("mTvPredictionLowerText", mTvPredictionLowerText);
        predictionBarViews.put("mIvPredictionHigher", mIvPredictionHigher);
        predictionBarViews.put("mIvPredictionLower", mIvPredictionLower);
        predictionBarViews.put("mTvPredictionStatus", mTvPredictionStatus);
        predictionBarViews.put("mLlPredictedValue", mLlPredictedValue);

        return predictionBarViews;
    }

    /**
     * The chosen direction's label shows the predicted value, e.g. "up" with value 3.5 appends "
     * 3.5" to the "predicted higher" text.
     */
    private void updatePredictionLabelsAfterPredictionMade(final String predictionDirection, String predictionValue) {
        if ("up".equals(predictionDirection)) {
            mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " + predictionValue);
            mPredictionManager.addMarginTop(false, 6);
        } else {
            mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " + predictionValue);
            mPredictionManager.addMarginTop(true, 6);
        }
    }

    private void handleChangeNotificationsState(boolean isChecked) {
        // Non-pro users get the switch put back to the item's stored notification state without
        // triggering this handler again, and the pro dialog is shown. commitAllowingStateLoss lets
        // the dialog be added even after the host has saved its state.
        if (!ConfigManager.getInstance().getProConfig().isPro()) {
            enableDisableNotificationsSwitch(selectedNewsItem.isNotifications());
            ProRequiredDialog proRequiredDialog = ProRequiredDialog.newInstance("Watching Switch" + " > " + "News Item");
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(proRequiredDialog, null);
            fragmentTransaction.commitAllowingStateLoss();
            return;
        }

        if (isChecked) {
            PlayerlineService.enablePlayerNotifications(mActivity, selectedNewsItem.ItemID, this);
        } else {
            PlayerlineService.disablePlayerNotifications(mActivity, selectedNewsItem.ItemID, this);
        }
    }

    /**
     * Reads the item and ad space from the arguments and chooses the mode. A non-empty DetailsUrl
     * shows the web view and sends no API request. Otherwise the item and its comments are
     * requested, along with any mentioned comment id.
     */
    public void loadNewsItem(Bundle args) {
        if (args != null) {
            mAdSpace = args.getString(AD_SPACE_NAME);
            if (mAdSpace == null) {
                mAdSpace = "pline_banner";
            }
            selectedNewsItem = (NewsItem) args.getParcelable(NEWS_ITEM_KEY);
            newsId = selectedNewsItem.ID;

            SharedPreference.putData(mActivity, SharedPreference.NEWSID, newsId);
            playerId = selectedNewsItem.ItemID;
            if (selectedNewsItem.DetailsUrl == null || selectedNewsItem.DetailsUrl.isEmpty()) {
                PlayerlineService.getNewsItemWithComments(mActivity, newsId, mentionCommentId, this);
            } else {
                initAndShowNewsItemInWebView();
                return;
            }
        }
    }

    /**
     * Fills the header views from selectedNewsItem, wires their clicks, then sets up ad indexes,
     * the first comments page and the ad above the comment field. The part after the null check
     * still reads selectedNewsItem, so it must not be null here.
     */
    private void setSelectedNewsItem() {
        if (selectedNewsItem != null) {
            SpannableString content;
            // A missing or negative ItemID means the item is not tied to a player, so a broadcast
            // title is shown instead of the underlined, clickable player name. A non-numeric
            // ItemID makes Long.valueOf throw.
            if (selectedNewsItem.ItemID == null || Long.valueOf(selectedNewsItem.ItemID) < 0) {
                TextView txtBroadcastName = (TextView) mainView.findViewById(R.id.text_broadcast_title);
                txtBroadcastName.setText(selectedNewsItem.Name);
                txtBroadcastName.setVisibility(View.VISIBLE);
                playerNameText.setVisibility(View.GONE);
            } else {
                content = new SpannableString(selectedNewsItem.Name);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                playerNameText.setText(content);
                mTvPlayerNameArrow.setVisibility(View.VISIBLE);
                playerNameText.setVisibility(View.VISIBLE);
                ((TextView) mainView.findViewById(R.id.text_broadcast_title)).setVisibility(View.GONE);
            }

            ((TextView) mainView.findViewById(R.id.text_player_position)).setText(selectedNewsItem.Position);

            TextView tvItemTime = (TextView) mLvNewsItemHeaderDescriptionView.findViewById(R.id.tv_item_detail_time);
            try {
                tvItemTime.setText(Utils.getFormattedTime(Utils.getDeviceTime(selectedNewsItem.timePst)));
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            TextView source = (TextView) mLvNewsItemHeaderDescriptionView.findViewById(R.id.tv_news_source);
            // With no source name, the label is empty. Otherwise it shows the source as a link to
            // sourceUrl.
            String sourceText = selectedNewsItem.source == null ? "" : Utils.getLinkifiedString(selectedNewsItem.sourceUrl, selectedNewsItem.source);
            source.setText(Html.fromHtml(sourceText));
            source.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PLTrackingHelper plTrackingHelper = new PLTrackingHelper(mActivity);
                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("url", selectedNewsItem.sourceUrl);
                    eventParams.put("sourceTitle", selectedNewsItem.source);
                    plTrackingHelper.trackEvent("NewsItemSourceOpen",
                            "Navigation", null, eventParams);
                    Intent intent = new Intent(mActivity, InternalBrowser.class);
                    // The source click opens the first non-empty URL in the order sourceUrl,
                    // hashUrl, webTwitterUrl. If none is set, a toast is shown and no browser
                    // opens.
                    if (selectedNewsItem.sourceUrl != null && !selectedNewsItem.sourceUrl.isEmpty()) {
                        intent.putExtra("arg_url", selectedNewsItem.sourceUrl);
                    } else if (selectedNewsItem.hashUrl != null && !selectedNewsItem.hashUrl.isEmpty()) {
                        intent.putExtra("arg_url", selectedNewsItem.hashUrl);
                    } else if (selectedNewsItem.webTwitterUrl != null && !selectedNewsItem.webTwitterUrl.isEmpty()) {
                        intent.putExtra("arg_url", selectedNewsItem.webTwitterUrl);
                    } else {
                        showToast("Temporarily unavailable");
                        return;
                    }
                    intent.putExtra("arg_resource_name", selectedNewsItem.source);
                    mActivity.startActivity(intent);
                }
            });
            if (selectedNewsItem.sourceLogo != null && !selectedNewsItem.sourceLogo.isEmpty()) {
                ImageView logo = (ImageView) mLvNewsItemHeaderDescriptionView.findViewById(R.id.iv_news_source_logo);
                ImageLoader.getInstance().displayImage(selectedNewsItem.sourceLogo, logo, Utils.getDisplayImageOptionsForNewsSourceLogo());
            }
            TextView contentItemText = (TextView) mainView.findViewById(R.id.text_player_title);
            if (selectedNewsItem.title == null) {
                contentItemText.setText("");
            } else if (selectedNewsItem.title.contains(" @") || (selectedNewsItem.title.indexOf("@") == 0)) {
                String[] linkedTitle = Constants.linkifyTwitterId(selectedNewsItem.title);
                contentItemText.setText(Html.fromHtml(linkedTitle[0]));
                contentItemText.setTag(linkedTitle[1]);
                contentItemText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FlurryHelper.logFlurryEvent("NewsItemTitle", null, "linkTwitterId");
                        String uri = "https://twitter.com/" + (String) view.getTag();
                        Intent myIntent = new Intent(mActivity, BrowserActivity.class);
                        myIntent.putExtra("SELECTED_FEED_URL", uri);
                        startActivity(myIntent);
                    }
                });
            } else {
                contentItemText.setText(Html.fromHtml(selectedNewsItem.title));
            }

            // Jumbotron items have no ID, so following and commenting are hidden for them.
            if ((selectedNewsItem.getJumbotronId() != null) && (selectedNewsItem.ID == null)) {
                mIvFollow.setVisibility(View.INVISIBLE);
                mEtPredictionBar.setVisibility(View.GONE);
            }

            ((TextView) (mainView.findViewById(R.id.text_player_details))).setText(
                    selectedNewsItem.details != null ? selectedNewsItem.details : "");

            if (selectedNewsItem.isFavorite()) {
                playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_following_selector));
                mIvFollow.setImageResource(R.drawable.following);
                // For a followed player, the notifications bar appears only while notifications
                // are off, so it prompts the user to turn them on.
                if (!selectedNewsItem.isNotifications()) {
                    showHideNotificationBar(true);
                    enableDisableNotificationsSwitch(selectedNewsItem.isNotifications());
                }
            } else {
                playerNameText.setTextColor(getResources().getColorStateList(R.drawable.player_name_selector));
                mIvFollow.setImageResource(R.drawable.follow);
                showHideNotificationBar(false);
            }

            if (selectedNewsItem.imageUrl != null && selectedNewsItem.imageUrl.length() > 0) {
                mPlayerImage = (ImageView) mainView.findViewById(R.id.player_image);
                mPlayerImage.setTag(selectedNewsItem.imageUrl);
                imageLoader.displayImage(selectedNewsItem.imageUrl, mPlayerImage, options);
            }

            mCommentsAdapter.setPlayerId(selectedNewsItem.ItemID);
            if (playerNameText != null) {
                playerNameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent it = new Intent(mActivity, PlayerProfileItemActivity.class);
                        it.setFlags(131072);
                        it.putExtra("FROM_ACTIVITY", mActivity.getIntent().getExtras().getInt("FROM_ACTIVITY"));
                        it.putExtra("SELECTED_PLAYER_ITEM", selectedNewsItem.ItemID);
                        it.putExtra("SELECTED_PLAYER_NAME", selectedNewsItem.Name);
                        it.putExtra("arg_referer", "news item");
                        startActivityForResult(it, REQUEST_CODE_FOLLOW_OR_NOTIFICATIONS_STATUS_CHANGED);
                    }
                });
            }

            mIvFollow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (checkLogin()) {
                        handleFollowUnfollow();
                    } else {
                        showToast(getString(R.string.needs_login));
                    }
                }
            });

            mCommentsAdapter.setPlayerName(selectedNewsItem.Name);
            if (mLvComments.getAdapter() == null) {
                mLvComments.setAdapter(mCommentsAdapter);
            }
        }
        // These index lists must be set before initCommentsPage, because grouping the first page
        // places ads from them.
        mInternalAdsItems = selectedNewsItem.internalAdItems;
        mAdIndexesList = selectedNewsItem.flurryAdsIndex;
        mMoPubAdIndexesList = selectedNewsItem.moPubAdsIndex;

        if (selectedNewsItem.comments != null && selectedNewsItem.comments.size() > 0) {
            initCommentsPage(selectedNewsItem.comments);
            scrollToCommentWhenUserHasMentionedIfNeeded();
        }

        Log.d(TAG, "isShowAdAboveCommentField: flurry: " + selectedNewsItem.isShowAdAboveCommentField() + " mopub: " + selectedNewsItem.isShowMoPubAdAboveCommentField());
        // The FLURRY flag is checked before the MOPUB one. Each either loads a native ad into the
        // "under-news-item_native" space or shows the item's internal ad. Showing the internal ad
        // sets the flag that makes later ad callbacks ignore the banner.
        if (selectedNewsItem.isShowAdAboveCommentField()) {
            if (selectedNewsItem.isNeedLoadAds()) {
                mAdsLoadManager.setAdSpace("under-news-item_native");
                mAdsLoadManager.loadAdsForIndex(0, AdsType.FLURRY, true);
            } else {
                internalAdsHelper = new InternalAdsHelper((AppCompatActivity) mActivity, selectedNewsItem.getPlAdsItem());
                if (internalAdsHelper.canDisplayProAdsForCurrentAppId(selectedNewsItem.getPlAdsItem())) {
                    internalAdsHelper.displayInternalAds(mLvAdsView, options);

                    isAdsAboveCommentFieldExists = true;
                }
            }
        } else if (selectedNewsItem.isShowMoPubAdAboveCommentField()) {
            if (selectedNewsItem.isNeedLoadAds()) {
                Log.d(TAG, "Loading MoPub ads above comment field");
                mAdsLoadManager.setAdSpace("under-news-item_native");
                mAdsLoadManager.loadAdsForIndex(0, AdsType.MOPUB, true);
            } else {
                internalAdsHelper = new InternalAdsHelper((AppCompatActivity) mActivity, selectedNewsItem.getPlAdsItem());
                if (internalAdsHelper.canDisplayProAdsForCurrentAppId(selectedNewsItem.getPlAdsItem())) {
                    internalAdsHelper.displayInternalAds(mLvAdsView, options);

                    isAdsAboveCommentFieldExists = true;
                }
            }
        }
    }

    /**
     * Switches the page to web mode. The native container is hidden, the vote from the arguments
     * (1 up, -1 down) is restored, and both navigation buttons are greyed, since a fresh web view
     * has no history. Then the details URL is loaded.
     */
    private void initAndShowNewsItemInWebView() {
        isWebViewMode = true;

        mLlNewsItemContainer.setVisibility(View.GONE);
        mLlWebNewsContainer.setVisibility(View.VISIBLE);

        mPbWebView.setVisibility(View.VISIBLE);

        applyWebViewSettings();

        mWvNewsItem.setWebViewClient(new NewsItemFragment.CustomWebClient());
        mWvNewsItem.setWebChromeClient(new NewsItemFragment.CustomWebChromeClient());


        int currentVotingState = 0;
        if (getArguments() != null) {
            currentVotingState = getArguments().getInt("current_member_vote", 0);
        }
        if (currentVotingState == 1) {
            mRbThumbsUp.setSelected(true);
            mRbThumbsUp.setChecked(true);
        } else if (currentVotingState == -1) {
            mRbThumbsDown.setSelected(true);
            mRbThumbsDown.setChecked(true);
        }

        if (!(mWvNewsItem.canGoBack())) {
            mBtnBackward.setEnabled(false);
            mBtnBackward.getBackground().setColorFilter(ContextCompat.getColor(mActivity, R.color.grey), PorterDuff.Mode.SRC_ATOP);
        }

        if (!(mWvNewsItem.canGoForward())) {
            mBtnForward.setEnabled(false);
            mBtnForward.getBackground().setColorFilter(ContextCompat.getColor(mActivity, R.color.grey), PorterDuff.Mode.SRC_ATOP);
        }

        mWvNewsItem.loadUrl(selectedNewsItem.DetailsUrl);
    }

    /**
     * JavaScript is enabled because onPageFinished injects a script. With caching off, a
     * pull-to-refresh reload fetches the page from the network again.
     */
    private void applyWebViewSettings() {
        WebSettings webSettings = mWvNewsItem.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //scroll bar settings on right side of the content in webkit
        mWvNewsItem.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /**
     * Records FOLLOW or UNFOLLOW in mRequestType so a failure can be retried, and shows a progress
     * dialog that viewUpdateHandler closes. The tracked player id falls back to -1 when ItemID is
     * not numeric.
     */
    private void handleFollowUnfollow() {
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(mActivity);
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("label", selectedNewsItem.Name);
        eventParams.put("id", selectedNewsItem.ItemID);
        long id = -1;
        try {
            id = Long.parseLong(selectedNewsItem.ItemID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A followed player is unfollowed only while the fragment is attached; otherwise the
        // follow branch runs.
        if (selectedNewsItem.isFavorite() && isAdded()) {
            mRequestType = RequestType.UNFOLLOW;
            showProgressDialog("", getString(R.string.unfollow_player));
            plTrackingHelper.trackEvent("UnfollowPlayer", "Player",
                    selectedNewsItem.Name,id, eventParams);
            PlayerlineService.removeFollowedPlayer(mActivity, selectedNewsItem.ItemID, this);
        } else {
            mRequestType = RequestType.FOLLOW;
            showProgressDialog("", getString(R.string.follow_player));
            plTrackingHelper.trackEvent("FollowPlayer", "Player",
                    selectedNewsItem.Name,id, eventParams);
            PlayerlineService.addFollowedPlayer(mActivity, selectedNewsItem.ItemID, this);
        }
    }

    private void showHideNotificationBar(boolean canBeShown) {
        mLvFollowedNotificationsBar.setVisibility(canBeShown ? View.VISIBLE : View.GONE);
        mSwitchFollowedNotifications.setVisibility(canBeShown ? View.VISIBLE : View.GONE);
        mTvFollowedNotificationTitle.setVisibility(canBeShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Groups the page's comments by the news item they belong to. Groups from other news items get
     * a section header row. The user's own comments, sorted, are then inserted at the top, and ads
     * are placed using the count of comments plus groups.
     */
    private void prepareGroupedComments(ArrayList<CommentItem> comments) {

        CommentsGroupingManager commentsGroupingManager = new CommentsGroupingManager(comments);
        ArrayList<BaseCommentGroup> groups = commentsGroupingManager.getGroupedComments(selectedNewsItem.ID);

        for (BaseCommentGroup group : groups) {
            CommentItem groupItem = buildCommentItemFromGroupItem(group);
            // Both ids are parsed as int, so comparison is numeric; an id that is not a number, or
            // too large for int, throws.
            if(Integer.parseInt(groupItem.newsItemId) != Integer.parseInt(newsId)) {
                mCommentsAdapter.addSectionHeaderItem(groupItem);
            }

            for (CommentItem item : group.getComments()) {
                mCommentsAdapter.addItem(item);
            }
        }


        int cnt = 0;
        Collections.sort(commentsGroupingManager.getOwnComments());
        // Own comments take indices 0, 1, 2… in sorted order, pushing the grouped rows down.
        for (CommentItem item : commentsGroupingManager.getOwnComments()) {
            mCommentsAdapter.addItemToIndex(cnt, item);
            cnt++;
        }
        mCommentsAdapter.notifyDataSetChanged();

        ArrayList<BaseCommentGroup> groupsList = commentsGroupingManager.getGroupsList();

        int listSize = comments.size() + groupsList.size();

        if (mAdIndexesList != null) {
            placeAds(AdsType.FLURRY, listSize);
        }

        if (mMoPubAdIndexesList != null) {
            placeAds(AdsType.MOPUB, listSize);
        }

        if (mInternalAdsItems != null) {
            placeAds(AdsType.INTERNAL, listSize);
        }
    }


    /**
     * AdManager works out positions from the adapter's current rows and the page number. FLURRY
     * and MOPUB positions at or beyond the row count are skipped. Internal ads are added only when
     * their largest index fits within the current rows, and then all of them are added at once.
     */
    private void placeAds(AdsType type, int listSize) {
        AdManager adManager = new AdManager(mCommentsAdapter.getCount(), listSize,mCommentsAdapter.getComments(),mCommentsAdapter.getItemTypes());
        adManager.setFlurryAdIndexes(mAdIndexesList);
        adManager.setMoPubAdIndexes(mMoPubAdIndexesList);
        adManager.setInternalAdItems(mInternalAdsItems);
        ArrayList<Integer> adsPositions;
        switch (type) {
            case FLURRY:
                adsPositions = adManager.getAdPositionsForFlurryOrMoPub(type, mCurrentCommentsPage);
                for (int i = 0; i < adsPositions.size(); i++) {
                    Log.d(TAG, "adsPosition: " + adsPositions.get(i));
                    if (adsPositions.get(i) < mCommentsAdapter.getCount()) {
                        mAdsLoadManager.setAdSpace("comment-list_native");
                        mAdsLoadManager.loadAdsForIndex(adsPositions.get(i), AdsType.FLURRY, true);
                    }
                }
                break;
            case MOPUB:
                adsPositions = adManager.getAdPositionsForFlurryOrMoPub(type, mCurrentCommentsPage);
                for (int i = 0; i < adsPositions.size(); i++) {
                    Log.d(TAG, "adsPosition: " + adsPositions.get(i));
                    if (adsPositions.get(i) < mCommentsAdapter.getCount()) {
                        mAdsLoadManager.setAdSpace("comment-list_native");
                        mAdsLoadManager.loadAdsForIndex(adsPositions.get(i), AdsType.MOPUB, true);
                    }
                }
                break;
            case INTERNAL:
                HashMap<Integer, PLAdsItem> internalAdsItems = adManager.getFinalInternalAdIndexes(mCurrentCommentsPage);
                int internalAdsIndex = Utils.getGreaterInternalAdIndex(internalAdsItems);
                if (internalAdsIndex < mCommentsAdapter.getCount()) {
                    Set<Map.Entry<Integer, PLAdsItem>> setOfAds = internalAdsItems.entrySet();
                    for (Map.Entry<Integer, PLAdsItem> item : setOfAds) {
                        Integer position = item.getKey();
                        CommentItem ci = new CommentItem();
                        ci.setInternalAds(true);
                        ci.setPlAdsItem(internalAdsItems.get(position));
                        mCommentsAdapter.addItemToIndex(position, ci);
                    }

                    mCommentsAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the section header row for a comment group, marked as a news item header and as
     * general when the group is a GeneralCommentGroup.
     */
    private CommentItem buildCommentItemFromGroupItem(BaseCommentGroup groupItem) {
        CommentItem ci = new CommentItem();
        ci.isNewsItem = true;

        if (groupItem instanceof GeneralCommentGroup) {
            ci.setGeneralComment(true);
        }

        ci.newsItemId = String.valueOf(groupItem.getId());
        ci.newsItemTitle = groupItem.getTitle();
        ci.postDate = groupItem.getDateOfCreation();

        return ci;
    }

    public interface OnNewsItemErrorListener {
        void onNetworkErrorHappened(NetworkErrorTypes errorType, NetworkErrorEvent event);
    }

    @Override
    protected String getLogTag() {
        return CRASHLYTICS_TAG;
    }



    /*      interfaces      */

    @Override
    public void onConnectionError(Object requestData, boolean noInternetConnection, NetworkErrorTypes errorType, String errorMessage, NetworkErrorEvent event) {
        // Any pending progress is cleared first. Only no-connection and timeout errors go to the
        // host activity; other error types only reset this page's UI.
        this.hideProgressDialog();
        mPbNewsItem.setVisibility(View.GONE);

        if(mRequestType == RequestType.PREDICT_LINE || mRequestType == RequestType.POST_COMMENT) {
            updatePredictionBarUiAfterError();
        }

        switch (errorType) {
            case NO_INTERNET_CONNECTION:
            case CONNECTION_TIMEOUT: {
                mNewsItemErrorListener.onNetworkErrorHappened(errorType, event);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backward:
                // Back and forward act only while enabled. Each tints its button green, restarts
                // the web progress bar at 0 and navigates; enableDisableNavigationButtons later
                // sets the real enabled state once the title or page arrives.
                if (mBtnBackward.isEnabled()) {
                    mBtnBackward.setEnabled(true);
                    mBtnBackward.getBackground().setColorFilter(ContextCompat.getColor(
                            mActivity, R.color.pl_green), PorterDuff.Mode.SRC_ATOP);
                    mPbWebView.setVisibility(View.VISIBLE);
                    mPbWebView.setProgress(0);
                    mWvNewsItem.goBack();
                }
                break;
            case R.id.btn_forward:
                if (mBtnForward.isEnabled()) {
                    mBtnForward.setEnabled(true);
                    mBtnForward.getBackground().setColorFilter(ContextCompat.getColor(
                            mActivity, R.color.pl_green), PorterDuff.Mode.SRC_ATOP);
                    mPbWebView.setVisibility(View.VISIBLE);
                    mPbWebView.setProgress(0);
                    mWvNewsItem.goForward();
                }
                break;
            case R.id.prediction_bar_predict_higher_ll:
                // If a prediction was already made, a warning is shown, but the new prediction
                // still goes ahead.
                if (isPredictionMade) {
                    showWarningIfPredictionAlreadyMade(selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
                }
                predictHigher();
                break;
            case R.id.prediction_bar_predict_lower_ll:
                if (isPredictionMade) {
                    showWarningIfPredictionAlreadyMade(selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
                }
                predictLower();
                break;
            case R.id.prediction_higher_cancel_ll:
                // The flag passed says which side is being cancelled: false for higher, true for
                // lower.
                cancelPrediction(false, selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
                break;
            case R.id.prediction_lower_cancel_ll:
                cancelPrediction(true, selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
                break;
            case R.id.rb_thumbs_down:
                if (!checkLogin()) {
                    mRbThumbsDown.setChecked(false);
                    mRbThumbsUp.setChecked(false);
                    break;
                }
                // The selected state records the vote already sent, so tapping the same thumb
                // again sends nothing. Logged-out users have both thumbs unchecked again.
                if (!mRbThumbsDown.isSelected()) {
                    PlayerlineService.voteNews(mActivity, selectedNewsItem.ID, "-1", this);
                    mRbThumbsDown.setSelected(true);
                    mRbThumbsUp.setSelected(false);
                }
                break;
            case R.id.rb_thumbs_up:
                if (!checkLogin()) {
                    mRbThumbsUp.setChecked(false);
                    mRbThumbsDown.setChecked(false);
                    break;
                }
                if (!mRbThumbsUp.isSelected()) {
                    PlayerlineService.voteNews(mActivity, selectedNewsItem.ID, "1", this);
                    mRbThumbsUp.setSelected(true);
                    mRbThumbsDown.setSelected(false);
                }
                break;
            case R.id.submit_prediction_tv:
                if (checkLogin()) {
                    submitPrediction();
                } else {
                    showToast(getString(R.string.needs_login));
                }
                break;
            case R.id.tv_submit_comment:
                handlePostComment();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the prediction spinner and brings back the submit control for the request that failed:
     * the prediction button with its default text, or the comment button.
     */
    private void updatePredictionBarUiAfterError() {
        mPbPrediction.setVisibility(View.GONE);
        switch (mRequestType) {
            case PREDICT_LINE:
                if(isPredictionMade) {
                    showWarningIfPredictionAlreadyMade(selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction);
                }
                mTvSubmitPrediction.setText(getString(R.string.submit_prediction_tv_text));
                mTvSubmitPrediction.setVisibility(View.VISIBLE);
                break;
            case POST_COMMENT:
                mTvSubmitComment.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommentEditClicked(CommentItem commentItem) {
        Intent editIntent = new Intent(mActivity, CommentEditActivity.class);
        editIntent.putExtra("arg_comment_item", commentItem);
        // Request code 307 is the one onActivityResult uses to write the edited text back into the
        // list.
        startActivityForResult(editIntent, 307);
    }

    @Override
    public void onCommentDeleteClicked(final String deletedCommentId) {
        mCommentsPresenter.deleteComment(deletedCommentId);
    }

    /**
     * Page 0 returns the newest comments, which updateListWithNewComment uses; later numbers
     * follow the counter kept in mCurrentCommentsPage.
     */
    private void loadNextCommentsPage(int pageNo) {
        mCommentsPresenter.loadPlayerCommentsForNewsItem(playerId, newsId, pageNo);
    }

    private void handlePostComment() {
        // The type is set before validation so that a retry reposts the comment. Blank input,
        // after trimming, sends nothing. When the item requires a prediction with each comment
        // ("true"), posting is blocked until a prediction is made.
        mRequestType = RequestType.POST_COMMENT;
        String commentText = mEtPredictionBar.getText().toString().trim();
        if (commentText.length() > 0) {
            if (checkLogin()) {
                boolean postAllowed = true;
                if(isPredictionAvailable && selectedNewsItem.statistics.predictions != null) {
                    if("true".equals(selectedNewsItem.statistics.predictions.requirePredictionComment)) {
                        if(!isPredictionMade) {
                            postAllowed = false;
                            mPbPrediction.setVisibility(View.GONE);
                            mPredictionManager.showPredictionBarWarning(getString(R.string.make_prediction_to_submit_comment));
                        }

                    }
                }
                if (postAllowed) {
                    mCommentsPresenter.postCommentForNewsItem(selectedNewsItem.ItemID, selectedNewsItem.ID, commentText);
                }
            } else {
                showToast(getString(R.string.needs_login));
            }
        }
    }

    private void updateListWithNewComment() {
        ActivityUtils.hideKeyboard((AppCompatActivity) mActivity);
        // Setting the flag makes the next initCommentsPage place only the newest comment on top
        // instead of treating the response as a new page.
        isNeedUpdateAfterNewCommentPosted = true;
        mEtPredictionBar.setText("");
        mLvComments.setVisibility(View.GONE);
        mPbNewsItem.setVisibility(View.VISIBLE);
        loadNextCommentsPage(0);
    }

    @Override
    public void onReplyClicked(String commentId) {
        onCommentReplyClicked(commentId);
        // Position 2 is the ads header, so the prediction bar with the comment input appears just
        // below the top.
        mLvComments.setSelectionFromTop(2, 0);
    }

    @Override
    public void startFlagUnflagComment(boolean isFlagged) {

    }

    @Override
    public void onCommentFlagUnflagClicked(String commentId) {
        if (checkLogin()) {
            mDbAdapter.open();
            // The request is the opposite of the locally stored state: a comment already in the
            // flagged table gets an unflag request. Logged-out users just have the row's pending
            // flag state cleared.
            boolean isFlagged = !mDbAdapter.isFlaggedCommentExist(commentId);
            mCommentsPresenter.flagUnflagComment(commentId, isFlagged);
            mDbAdapter.close();
        } else {
            mCommentsAdapter.completeItemFlagUpdating(commentId);
            mCommentsAdapter.notifyDataSetChanged();
            showToast(getString(R.string.needs_login));
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        this.isCurrFragmentVisible=visible;
        Log.d(TAG, "setMenuVisibility - isCurrFragmentVisible: " + this.isCurrFragmentVisible);
        Log.d(TAG, "fragment selected and loading failed" + newsItemLoadingFailed);
        super.setMenuVisibility(visible);
    }

    /**
     * The listener is removed while the switch is set, so changes made from code do not reach
     * onCheckedChanged and send a notification request.
     */
    private void enableDisableNotificationsSwitch(boolean canBeEnabled) {
        mSwitchFollowedNotifications.setOnCheckedChangeListener(null);
        mSwitchFollowedNotifications.setChecked(canBeEnabled);
        mSwitchFollowedNotifications.setOnCheckedChangeListener(this);
    }

    public interface NewsItemCallbacks {

        void shareViaSMS(NewsItem newsItem);

        void shareViaEmail(NewsItem newsItem);

        void shareViaFacebook(NewsItem newsItem);

        void shareViaTwitter(NewsItem newsItem);
    }


    /*	WebView stuff	*/

    private class CustomWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted");
            mPbWebView.setVisibility(View.VISIBLE);
            mPbWebView.setProgress(0);
        }

        /**
         * After each page load, a script hides the first element with the given class name. The
         * swipe spinner, navigation buttons and progress bar are updated only on the visible page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            mWvNewsItem.loadUrl("javascript:(function() { document.getElementsByClassName('_2565dg3z')[0].style.display='none'; })()");
            if(isCurrFragmentVisible) {
                Log.d(TAG, "onPageFinished, URL: " + url);
                if (mSwipeToRefreshLayout.isRefreshing()) {
                    mSwipeToRefreshLayout.setRefreshing(false);
                }
                enableDisableNavigationButtons();
                mWvNewsItem.setVisibility(View.VISIBLE);
                mPbWebView.setVisibility(View.GONE);
            }
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mPbWebView.setProgress(newProgress);
        }

        /**
         * The title can arrive before the page finishes, so the navigation buttons are refreshed
         * here as well.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.d(TAG, "onReceivedTitle");
            enableDisableNavigationButtons();
        }
    }

    /**
     * Lets the host route the back key into the web view's history before leaving the page;
     * webViewGoBackIfCan is meant to be called only after this returns true.
     */
    public boolean isWebViewModeAndCanGoBack() {
        return isWebViewMode && mWvNewsItem.canGoBack();
    }

    public void webViewGoBackIfCan() {
        mPbWebView.setVisibility(View.VISIBLE);
        mPbWebView.setProgress(0);
        mWvNewsItem.goBack();
    }

    /**
     * Back and forward are each green and enabled when the web view has history in that direction,
     * and grey and disabled otherwise. The grey tint is skipped when the activity is gone.
     */
    private void enableDisableNavigationButtons() {
        if (mWvNewsItem.canGoBack()) {
            mBtnBackward.setEnabled(true);
            mBtnBackward.getBackground().setColorFilter(ContextCompat.getColor(
                    mActivity, R.color.pl_green), PorterDuff.Mode.SRC_ATOP);
        } else {
            mBtnBackward.setEnabled(false);
            if (mActivity != null) {
                mBtnBackward.getBackground().setColorFilter(ContextCompat.getColor(
                        mActivity, R.color.grey), PorterDuff.Mode.SRC_ATOP);
            }
        }

        if (mWvNewsItem.canGoForward()) {
            mBtnForward.setEnabled(true);
            mBtnForward.getBackground().setColorFilter(ContextCompat.getColor(
                    mActivity, R.color.pl_green), PorterDuff.Mode.SRC_ATOP);
        } else {
            mBtnForward.setEnabled(false);
            if (mActivity != null) {
                mBtnForward.getBackground().setColorFilter(ContextCompat.getColor(
                        mActivity, R.color.grey), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

}

/*
 * Shows news items in a swipeable pager and loads more of them as the user nears the end of the
 * list. The list comes from the `ViewPagerItemsHolder` singleton, and the starting item, page
 * number and pagination flags come from the intent. Reaching the last page requests the next page
 * from `PlayerlineService`. Results arrive through the `@Subscribe` methods or the
 * `IPlayerLineView` error callback, and prediction entries are dropped before the items are
 * appended to the adapter. `mLoading` blocks repeat requests while one is pending. Share requests
 * from the fragments are tracked, routed to the Facebook, Twitter, SMS or email path, and Facebook
 * and Twitter can be retried from the network error dialog.
 */
package com.teldavia.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.NewsFeedLoadedEvent;
import com.teldavia.android.eventbus.NewsFeedUpdatedEvent;
import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.adapter.NewsItemPagerAdapter;
import com.teldavia.android.ui.fragment.NewsItemFragment;
import com.teldavia.android.utils.NewsReadCounter;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.ViewPagerItemsHolder;
import com.teldavia.android.utils.managers.LogManager;
import com.teldavia.android.utils.managers.RatePanelManager;
import com.teldavia.android.utils.socialnetworks.login.TwitterManager;
import com.teldavia.android.utils.socialnetworks.share.FacebookShareHelper;
import com.teldavia.android.utils.tracking.PLTrackingHelper;
import com.teldavia.android.utils.tracking.PLTrackingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the callback target for its pager fragments (news callbacks, error listener), the
 * `PlayerlineService` loads and the Facebook share helper.
 */
public class NewsItemActivity extends BaseActionBarActivity implements NewsItemFragment.NewsItemCallbacks, IPlayerLineView, FacebookShareHelper.FacebookShareCallback, NewsItemFragment.OnNewsItemErrorListener {

    /**
     * Intent extra keys; `onCreate` reads `NEWS_ITEM_INDEX`, `SELECTED_NEWS_ITEM_ID`,
     * `EXTRA_PAGE_NUMBER`, `NEED_PAGINATION`, `IS_OPENED_FROM_SUBNEWSFEED` and
     * `SUBNEWSFEED_POSITION`.
     */
    public static final String NEWS_ITEM_INDEX = "NEWS_ITEM_INDEX";
    public static final String EXTRA_PLAYER_ID = "EXTRA_PLAYER_ID";
    public static final String EXTRA_NEWS_FOR = "EXTRA_NEWS_FOR";
    public static final String LOADED_NEWS_ITEMS = "LOADED_NEWS_ITEMS";
    public static final String SELECTED_NEWS_ITEM_ID = "selected_news_item_id";
    public static final String CURRENT_MEMBER_VOTE = "current_member_vote";
    public static final String NEED_PAGINATION = "need_pagination";
    public static final String OPENED_FROM_NEWS_ITEM = "opened_from_news_item";
    protected static final String TAG = "NewsItemActivity";
    public static final String EXTRA_PAGE_NUMBER = "EXTRA_PAGE_NUMBER";
    public static final String IS_OPENED_FROM_SUBNEWSFEED = "IS_OPENED_FROM_SUBNEWSFEED";
    public static final String SUBNEWSFEED_POSITION = "SUBNEWSFEED_POSITION";
    private ViewPager viewPager;
    /**
     * Item passed to the most recent share call, kept so `onRetryClicked` can share it again.
     */
    private NewsItem SelectedNewsItem;
    /**
     * The list object returned by the holder; it stays null if the holder has none, and
     * `onPageSelected` indexes into it by pager position.
     */
    private ArrayList<NewsListItem> newsList;
    private NewsItemPagerAdapter pagerAdapter;
    private int selectedIndex = 0;
    private String selectedCommentId = null;
    /**
     * Last page number requested; `loadNextPage` pre-increments it, so a start value of 2 makes
     * the next request page "3".
     */
    private int mCurrentPageNumber = 0;
    /**
     * True from `loadNextPage` until a load result, server error or connection error arrives, or
     * the activity starts again; while true, reaching the last page sends no new request.
     */
    private boolean mLoading = false;
    private FacebookShareHelper mFbShareHelper;
    private TwitterManager twitterManager;
    /**
     * Chooses which share `onRetryClicked` repeats; in this class only `shareViaTwitter` sets it.
     */
    private RequestType mRequestType;
    private boolean isOpenedFromSubNewsFeed = false;
    /**
     * Passed to `getSubNewsList` when the screen was opened from a sub news feed.
     */
    private String mSubNewsFeedPosition = "";
    private PLTrackingHelper plTrackingHelper;
    /**
     * Id of the item to open first; with the default 0 the pager starts at position 0 unless some
     * item's id is 0.
     */
    private long selectedNewsItemId = 0;
    private String commentId = null;
    /**
     * A next page is requested only while both `needPagination` and `loadNextPage` are true, and a
     * loaded page is appended only while `loadNextPage` is true.
     */
    private boolean needPagination = true;
    private boolean loadNextPage = true;
    private View mRatePanelView;
    private RatePanelManager mRatePanelManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_item);

        // setting up the actionBar
        setToolbarTitle(getString(R.string.title_activity_news_item));
        // `newsTypeSpinner` and `toolbar` are inherited fields; the spinner is looked up inside
        // the toolbar set up by the base class.
        newsTypeSpinner = toolbar.findViewById(R.id.sp_news_type);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.news_item_pager);
        mRatePanelView = findViewById(R.id.rate_panel_bottom_sheet);

        // Get the news list
        Intent intent = getIntent();

        // Optional comment id from the intent; when present and not empty it replaces
        // `selectedIndex` below.
        if (intent.getExtras() != null && intent.getExtras().getString("selected_comment_item_key") != null) {
            selectedCommentId = intent.getExtras().getString("selected_comment_item_key");
        }

        plTrackingHelper = new PLTrackingHelper(this);

        isOpenedFromSubNewsFeed = intent.getBooleanExtra(IS_OPENED_FROM_SUBNEWSFEED, false);
        mSubNewsFeedPosition = intent.getStringExtra(SUBNEWSFEED_POSITION);

        // If the holder has no list, `newsList` stays null and the adapter below gets null.
        if (ViewPagerItemsHolder.getInstance().getNewsListItems() != null) {
            newsList = ViewPagerItemsHolder.getInstance().getNewsListItems();
        }

        // Each extra falls back to 0 when missing.
        selectedNewsItemId = intent.getLongExtra(SELECTED_NEWS_ITEM_ID, 0);
        selectedIndex = intent.getIntExtra(NEWS_ITEM_INDEX, 0);
        mCurrentPageNumber = intent.getIntExtra(EXTRA_PAGE_NUMBER, 0);

        if (intent.getExtras() != null && intent.hasExtra("arg_comment_id")) {
            commentId = intent.getExtras().getString("arg_comment_id");
            Log.d(TAG, "commentId: " + commentId);
        }

        // The extra overrides the default true; when false, pages are neither requested nor
        // appended.
        if (intent.getExtras() != null && intent.hasExtra("arg_load_next_page")) {
            loadNextPage = intent.getExtras().getBoolean("arg_load_next_page");
        }

        needPagination = intent.getBooleanExtra(NEED_PAGINATION, true);

        // The adapter gets the shared list and the comment id from the intent.
        pagerAdapter = new NewsItemPagerAdapter(getSupportFragmentManager(), newsList, commentId);
        viewPager.setAdapter(pagerAdapter);
        if (selectedCommentId != null && !selectedCommentId.equals("")) {
            selectedIndex = pagerAdapter.getIndexById(selectedCommentId);
        }

        // The opening page is found by news id, not by `selectedIndex`: with ids [10, 20, 30] and
        // a selected id of 20, the pager opens at position 1.
        viewPager.setCurrentItem(getNewsItemPosition(selectedNewsItemId));
        // The listener is attached after `setCurrentItem`, so the opening page is reported through
        // the listener's first `onPageScrolled` call instead.
        viewPager.setOnPageChangeListener(pageChangeListener);

        bringVersionBarToFront();

        // `onPageSelected` uses this manager, so it must exist before the first page event.
        mRatePanelManager = new RatePanelManager(this, mRatePanelView);
    }

    /**
     * Scans the whole list without stopping at a match, so for duplicate ids the last index wins;
     * a null or empty list, or no match, gives 0.
     */
    private int getNewsItemPosition(long newsItemId) {
        int ret = 0;

        if (newsList == null || newsList.isEmpty()) {
            return ret;
        }
        for (int i = 0; i < newsList.size(); i++) {
            if (newsList.get(i).Id == newsItemId) {
                ret = i;
            }
        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bus is off while stopped, so a page result that came then is lost.
        mLoading = false;
        // Starts a Flurry analytics session; `onStop` ends it.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Dismisses the inherited network error dialog, then repeats the share named by `mRequestType`
     * with the stored item.
     */
    @Override
    public void onRetryClicked() {
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
        switch (mRequestType) {
            case FACEBOOK_SHARE:
                shareViaFacebook(SelectedNewsItem);
                break;
            case TWITTER_SHARE:
                shareViaTwitter(SelectedNewsItem);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to each share SDK whose helper exists, that is, whose share was
        // started on this screen.
        if (twitterManager != null && twitterManager.getTwitterAuthClient() != null) {
            twitterManager.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
        if (mFbShareHelper != null && mFbShareHelper.getFbCallbackManager() != null) {
            mFbShareHelper.getFbCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only clears the pager's child views; this method does not read the new intent's
            // extras.
            viewPager.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps back inside the current page's web view when it can; otherwise the
        // activity handles it normally.
        NewsItemFragment currentFragment = (NewsItemFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (currentFragment != null && currentFragment.isWebViewModeAndCanGoBack()) {
            currentFragment.webViewGoBackIfCan();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnectionError(Object sender, boolean shouldStopProgresDialog, NetworkErrorTypes errorType, String message, final NetworkErrorEvent errorEvent) {
        mLoading = false;

        switch (errorType) {
            case NO_INTERNET_CONNECTION:
            case CONNECTION_TIMEOUT:
                showNetworkErrorDialog(errorEvent);
                break;
        }

        if (sender == null) {
            // The callback may arrive off the main thread, so UI work is posted to it.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(NewsItemActivity.this, R.string.data_download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Unchecked cast; the sender's list is filtered in place before it is appended.
            final List tempArray = (List) sender;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    // remove news predictions

                    List<NewsListItem> newsListItems = tempArray;
                    // Removing through the iterator avoids a `ConcurrentModificationException`
                    // while filtering.
                    Iterator<NewsListItem> iterator = newsListItems.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getNewsItemPrediction() != null) {
                            iterator.remove();
                        }
                    }

                    Log.d(TAG, "append items to adapter");
                    pagerAdapter.appendNewsList(tempArray);
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Subscribe
    public void onNewsFeedUpdatedEvent(NewsFeedUpdatedEvent event) {
        Log.d(TAG, "onNewsFeedUpdatedEvent");
        // Redraws the pager after the feed changes elsewhere.
        pagerAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onServerError(BaseServerEvent event) {
        // A server error or alert ends a page load as well.
        mLoading = false;
    }

    /**
     * Ends the pending load. The page is appended only when the event carries data and
     * `loadNextPage` is true; otherwise the result is dropped.
     */
    @Subscribe
    public void onNewsFeedLoaded(NewsFeedLoadedEvent event) {
        mLoading = false;
        if (event != null && event.getNewsFeedData() != null) {
            if (loadNextPage) {
                appendNewsListToPageAdapter(event.getNewsFeedData().getNewsListItems());
            }
        }
    }

    /**
     * Filters the given list in place, removing entries that carry a prediction, then appends the
     * rest and notifies the adapter so the page count grows.
     */
    private void appendNewsListToPageAdapter(ArrayList<NewsListItem> listItems) {
        // remove news predictions
        Iterator<NewsListItem> iterator = listItems.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getNewsItemPrediction() != null) {
                iterator.remove();
            }
        }


        pagerAdapter.appendNewsList(listItems);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void shareViaFacebook(NewsItem sender) {
        // The share is tracked before the null check, so a null item still records an event.
        SelectedNewsItem = sender;
        trackShareEvent("Facebook");
        if (SelectedNewsItem == null)
            return;

        // A new helper for each share; each Facebook share outcome callback releases it.
        mFbShareHelper = new FacebookShareHelper(this, this);
        // Shares the item's `hashUrl`.
        mFbShareHelper.share(SelectedNewsItem.hashUrl);
    }

    @Override
    public void shareViaTwitter(NewsItem sender) {
        SelectedNewsItem = sender;
        trackShareEvent("Twitter");
        // Records Twitter as the share to repeat if the user taps retry.
        mRequestType = RequestType.TWITTER_SHARE;
        if (SelectedNewsItem == null)
            return;

        twitterManager = new TwitterManager(this);
        twitterManager.share(SelectedNewsItem);
    }

    @Override
    public void shareViaSMS(NewsItem sender) {
        SelectedNewsItem = sender;
        try {
            trackShareEvent("SMS");

            // Opens an SMS composer with the item's SMS text as the body; if no app handles the
            // intent, a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", SelectedNewsItem.smsText);

            startActivity(intent);

        } catch (ActivityNotFoundException exception) { // No sms app handles
            // the data
            LogManager.e(TAG, "### --> " + exception);
            Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void shareViaEmail(NewsItem sender) {

        SelectedNewsItem = sender;
        trackShareEvent("Email");

        // Builds an HTML body with the player name, position, time, source, title and details,
        // followed by promotional links.
        StringBuilder localStringBuilder = new StringBuilder("<html><head>").append("<style type=\"text/html\"></style>").append("</head>").append("<body>").append("Sent via the Playerline Android App:").append("<br></br><br></br>")
                                                                                                                                                                                                                                        .append(String.format("<b>%s</b>", SelectedNewsItem.Name)).append("&nbsp;&nbsp;&nbsp;").append(SelectedNewsItem.Position).append("<br></br><br></br>").append(SelectedNewsItem.time).append("&nbsp;").append(SelectedNewsItem.source).append("<br></br><br></br>").append(String.format("<b>%s</b>", SelectedNewsItem.title)).append("<br></br><br></br>").append(SelectedNewsItem.details).append("<br></br><br></br>").append("<b>Got the Playerline App yet? Download the most comprehensive Fantasy Sports News app available!  (Free and no ads)").append("<br/>Get the iPhone app <a href=\"https://store.example/app/sample-news-app\">here</a>  | Get the Android app <a href=\"https://market.example/details?id=sample.news.app\">here</a><br/>").append("Follow Playerline on <a href=\"https://social.example/sample-news-app\">").append("Twitter").append("</a><br/></b>").append("</body>").append("&nbsp;&nbsp").append("</head></html>");

        try {
            Intent localIntent = new Intent(android.content.Intent.ACTION_SEND);
            localIntent.setType("text/html");
            localIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("News on %s via Playerline", SelectedNewsItem.Name));
            // `Html.fromHtml` turns the markup into styled text. The chooser lets the user pick
            // the app, and if none is available a toast is shown.
            localIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(localStringBuilder.toString()));
            startActivity(Intent.createChooser(localIntent, "Sending mail.."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onFacebookShareSucceed(String requestId) {
        // Releases the helper first; the success toast appears only when Facebook returns a
        // request id.
        mFbShareHelper.release();
        if (requestId != null) {
            Toast.makeText(this, R.string.posted_to_timeline, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFacebookShareCancelled() {
        mFbShareHelper.release();
        Toast.makeText(getApplicationContext(), R.string.publish_cancelled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFacebookShareFailure(String message) {
        mFbShareHelper.release();
        Toast.makeText(this, R.string.post_failed, Toast.LENGTH_SHORT).show();
    }

    private void trackShareEvent(String shareAction) {
        // The `label` parameter repeats the share action, for example "Email".
        Map<String, String> parameters = new HashMap<>();
        parameters.put("label", shareAction);

        plTrackingHelper.trackEvent("Sharing", "Share", shareAction, parameters);
    }

    /**
     * Sets the flag before sending the request, so swipes in the meantime send no duplicate
     * request. From page 3 this requests page "4".
     */
    private void loadNextPage() {
        mLoading = true;
        loadNewsList(String.valueOf(++mCurrentPageNumber), mLoading);
    }

    /**
     * Takes the sport id from shared preferences and the excluded sources from the intent. It
     * requests either the sub-feed or the main feed, and results come back through the subscribed
     * handlers.
     */
    private void loadNewsList(String pageNumber, boolean showDialog) {
        PLTrackingUtils.trackEvent(this, "NewsList", "NewsListLoad", "NewsList", "NewsItemActivity", null);

        String loading_dialog_header_text = getString(R.string.loading_dialog_header);
        String loading_dialog_message_text = getString(R.string.loading_news_msg);

        String sportID = SharedPreference.getData(this, "SPORT_ITEM");
        String excludedNewsSources = getIntent().getExtras() != null ?
                getIntent().getExtras().getString("arg_excluded_news_sources") : null;


        if (isOpenedFromSubNewsFeed) {
            PlayerlineService.getSubNewsList(this, sportID, pageNumber, mSubNewsFeedPosition, excludedNewsSources, this);
        } else {
            PlayerlineService.getNewsList(this, sportID, pageNumber, excludedNewsSources, this);
        }

        // Any open progress dialog is hidden first. A new one is shown only for page "0", so later
        // pages load without one.
        hideProgressDialog();

        // The page string always comes from `String.valueOf(int)`, so the parse cannot fail here.
        if (Integer.valueOf(pageNumber) == 0) {
            showProgressDialog(loading_dialog_header_text, loading_dialog_message_text);
        }

    }

    public enum RequestType {
        TWITTER_SHARE, FACEBOOK_SHARE
    }

    protected ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        // Holds the previous selected position for the swipe direction label, starting at 0.
        private int lastPos = 0;
        private int previousState;
        private boolean isFirstPage = true;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // A zero offset means the pager is settled on a page. This first settled scroll counts
            // as selecting the opening page, once.
            if (isFirstPage && positionOffset == 0 && positionOffsetPixels == 0) {
                this.onPageSelected(position);
                isFirstPage = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected pos: " + position);

            // Counts every page shown, including the opening page.
            NewsReadCounter.getInstance().countReadNewsItem();

            // Pagination starts on the last page: with 20 pages loaded, selecting position 19
            // requests the next page, unless one is already pending or pagination is off.
            if (position == (pagerAdapter.getCount() - 1) && needPagination && loadNextPage && !mLoading) {
                Log.d(TAG, "newsList_lastPage");
                loadNextPage();
            }

            // Marks the shown item as read; `newsList` must cover this position.
            newsList.get(position).updateReadStatus(NewsItemActivity.this);

            PLTrackingHelper plTrackingHelper = new PLTrackingHelper(NewsItemActivity.this);
            Map<String, String> parameters = new HashMap<>();
            // A higher position than before is labelled "Previous" and a lower or equal one
            // "Next": going from 2 to 3 gives "Previous".
            String trackingLabel = this.lastPos < position ? "Previous" : "Next";
            parameters.put("label", trackingLabel);
            plTrackingHelper.trackEvent("NewsItemSwipe", "Navigation", trackingLabel, parameters);
            this.lastPos = position;

            // In preview mode the intro rate panel shows on every page selection, even when the
            // manager would not otherwise show it.
            if (mRatePanelManager.canShow() || mRatePanelManager.isPreviewModeEnabled()) {
                mRatePanelManager.setRatePanelType(RatePanelManager.RatePanelType.RATE_PANEL_INTRO);
                mRatePanelManager.showRatePanel();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (previousState == ViewPager.SCROLL_STATE_DRAGGING) {

            }
            previousState = state;
        }
    };


    @Override
    public void onNetworkErrorHappened(NetworkErrorTypes errorType, NetworkErrorEvent errorEvent) {
        Log.d(TAG, "onNetworkErrorHappened: " + errorType.name() + " with errorEvent: " + errorEvent.toString());
        switch (errorType) {
            case NO_INTERNET_CONNECTION:
            case CONNECTION_TIMEOUT:
                final NewsItemFragment fragmentItem = (NewsItemFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
                if (fragmentItem.getNetworkErrorDialog() == null) {
                    fragmentItem.showNetworkErrorDialog(errorEvent);
                }
                break;
        }
    }
}

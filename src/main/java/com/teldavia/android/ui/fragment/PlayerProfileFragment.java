/*
 * Shows a player's profile in one ListView: five fixed header views (followed-notifications bar,
 * profile data, an ad slot, the prediction bar and a news/comments switch), and under them rows
 * that list either the player's news or grouped comments. Three presenters do the network work,
 * and the fragment gets their results back through the PlayerProfileView, CommentsView and
 * PredictionBarView callbacks. Each start* callback records mCurrRequestType so that
 * onRetryClicked can replay the last request. The radio buttons switch the adapter between news
 * and comments. Scrolling to the end loads the next page. Ads are requested through
 * AdsLoadManager, and each ad is drawn either in the header slot or as an inserted list row.
 * Follow and unfollow results go through a Handler, which also posts a bus event.
 */
package com.teldavia.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.mediation.MaxAd;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.ads.FlurryAdNative;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.PlayerFollowStatusChangedEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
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
import com.teldavia.android.mvp.presenter.PlayerProfilePresenter;
import com.teldavia.android.mvp.presenter.PredictionBarPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.utils.RequestType;
import com.teldavia.android.mvp.view.CommentsView;
import com.teldavia.android.mvp.view.PlayerProfileView;
import com.teldavia.android.mvp.view.PredictionBarView;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.CommentEditActivity;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.ui.adapter.CommentsAdapter;
import com.teldavia.android.ui.adapter.NewsItemPagerAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.CommentsGroupingManager;
import com.teldavia.android.utils.FollowedUnfollowedPlayersDataHolder;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.ViewPagerItemsHolder;
import com.teldavia.android.utils.ads.Ads;
import com.teldavia.android.utils.ads.AdsLoadManager;
import com.teldavia.android.utils.ads.AdsPositionCounter;
import com.teldavia.android.utils.ads.AdsType;
import com.teldavia.android.utils.ads.InternalAdsHelper;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.ads.callback.AdsLoadFailedCallback;
import com.teldavia.android.utils.ads.callback.AdsLoadedCallback;
import com.teldavia.android.utils.managers.PredictionManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;
import com.teldavia.android.utils.tracking.PLTrackingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlayerProfileFragment extends BaseItemFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, CommentOptionsCallback, CommentGroupClickListener,
        NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, AdsLoadedCallback,
        AdsLoadFailedCallback, CompoundButton.OnCheckedChangeListener, PlayerProfileView, CommentsView,
        PredictionBarView {

    /**
     * The binder writes into these package-private fields, and a new instance comes from the
     * matching provide method below.
     */
    @InjectPresenter
    PlayerProfilePresenter mPlayerProfilePresenter;

    @InjectPresenter
    CommentsPresenter mCommentsPresenter;

    @InjectPresenter
    PredictionBarPresenter mPredictionBarPresenter;

    private ImageView playerImage;
    private TextView posText;
    private TextView teamText;
    private TextView htWtText;
    private TextView dateText;
    private TextView uniText;
    private Button btnStats;
    private TextView expText;
    private MenuItem mFollowUnfollowMenuItem;

    /**
     * The last request started. onRetryClicked switches on it to repeat that request after a
     * network error.
     */
    private RequestType mCurrRequestType;
    private ListView mLvPlayerComments;
    private ProgressBar mProgressBar;
    private ProgressBar mPbPlayerComments;

    private CommentsAdapter mCommentsAdapter;
    /**
     * Stays "0" only when the intent has no extras. When extras exist, the Bundle returns null for
     * a missing key.
     */
    private String playerId = "0", playerName;
    private PlayerLineDatabaseAdapter mDbAdapter;

    /**
     * Set by updateListWithNewComment. successLoadComments then puts only the newest comment on
     * top, instead of adding a grouped page, and clears the flag.
     */
    private boolean isNeedUpdateAfterNewCommentPosted = false;
    private View mLvHeaderPlayerProfileData, mLvHeaderPredictionBar;
    private View mLvFollowedNotificationsBar;

    /**
     * Ad slot indexes from the last comments response. placeAds treats a null list as "no FLURRY
     * ads".
     */
    private ArrayList<Integer> mAdIndexesList = null;
    /**
     * Internal ad items keyed by their server-side index. placeAds remaps each key into an adapter
     * position.
     */
    private HashMap<Integer, PLAdsItem> mInternalAdsItems;

    private static final String CRASHLYTICS_LOG = "PlayerProfileFragment: ";

    /**
     * Message.what codes sent by successFollowUnfollow to viewUpdateHandler.
     */
    private static final int ADDED_FAVORITE = 102;
    private static final int DELETED_FAVORITE = 101;
    /**
     * Must equal the number of addHeaderView calls in onCreateView. The news click listener
     * subtracts it to turn a list position into a news index.
     */
    private static final int LV_HEADERS_COUNT = 5;

    private View mLvAdsView;
    private View mLvHeaderNewsSwitch;
    private RadioButton mRbAllNews;
    private RadioButton mRbNewsWithComments;
    private AdsLoadManager mAdsLoadManager;

    /**
     * Applies a follow result on the handler's thread. It updates the cached isFavorite flag,
     * marks the follow preference as stale, and invalidates the menu so that onPrepareOptionsMenu
     * retitles the item.
     */
    private Handler viewUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A result can arrive after the fragment is detached, when getActivity() would no
            // longer be usable.
            if (!isAdded()) {
                return;
            }
            boolean followingStateChanged = false;
            mProgressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case DELETED_FAVORITE:
                    hideProgressDialog();
                    mPlayerProfilePresenter.getProfileData().isFavorite = "False";
                    SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                    getActivity().supportInvalidateOptionsMenu();
                    break;

                case ADDED_FAVORITE:
                    hideProgressDialog();
                    mPlayerProfilePresenter.getProfileData().isFavorite = "True";
                    SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                    getActivity().supportInvalidateOptionsMenu();
                    followingStateChanged = true;
                    break;
            }
            // Posted for every message. The flag is true only for ADDED_FAVORITE, so
            // onPlayerFollowingStatusChanged hides the notification bar after an unfollow.
            BusProvider.getInstance().post(new PlayerFollowStatusChangedEvent(followingStateChanged));
        }
    };
    private View mLvProgressFooterView;
    private LinearLayout mLlFollowedNotifications;
    private SwitchCompat mSwitchFollowedNotifications;
    private TextView mTvFollowedNotificationTitle;

    /**
     * Called by the generated binder when the library has no saved instance. Each presenter is
     * built with the hosting activity.
     */
    @ProvidePresenter
    PlayerProfilePresenter providePlayerProfilePresenter() {
        return new PlayerProfilePresenter(getActivity());
    }

    @ProvidePresenter
    CommentsPresenter provideCommentsPresenter() {
        return new CommentsPresenter(getActivity());
    }

    @ProvidePresenter
    PredictionBarPresenter providePredictionBarPresenter() {
        return new PredictionBarPresenter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Presenter start and stop follow the fragment's visible lifetime. What each presenter does in
     * them is defined in the presenter classes.
     */
    @Override
    public void onStart() {
        super.onStart();
        mPlayerProfilePresenter.onStart();
        mCommentsPresenter.onStart();
        mPredictionBarPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPlayerProfilePresenter.onStop();
        mCommentsPresenter.onStop();
        mPredictionBarPresenter.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views created here are shared with the base class. findPredictionBarViews,
        // findNewsSwitchViews and findAdsViews fill fields that setListeners and the
        // PredictionManager read, so those calls must come first.
        View view = inflater.inflate(R.layout.fragment_player_profile, null);
        mLvPlayerComments = view.findViewById(R.id.lv_player_comments);
        mPbPlayerComments = view.findViewById(R.id.pb_player_comments);
        mProgressBar = view.findViewById(R.id.pb_player_profile);
        mLvHeaderPlayerProfileData = getActivity().getLayoutInflater().inflate(R.layout.lv_header_player_profile_data, null);
        mLvHeaderPredictionBar = getActivity().getLayoutInflater().inflate(R.layout.prediction_bar_layout, null);
        mLvHeaderNewsSwitch = getActivity().getLayoutInflater().inflate(R.layout.player_profile_news_comments_switch_layout, null);
        mLvAdsView = getActivity().getLayoutInflater().inflate(R.layout.list_flurry_ads_item, null);
        mLvProgressFooterView = getActivity().getLayoutInflater().inflate(R.layout.lv_progress_bar_footer, null);
        mLvFollowedNotificationsBar = getActivity().getLayoutInflater().inflate(R.layout.followed_notifications_bar, null);
        // The order of headers fixes their list positions: 0 notification bar, 1 profile data, 2
        // ads, 3 prediction bar, 4 news switch. LV_HEADERS_COUNT and onReplyClicked depend on this
        // order. Passing false makes every header unselectable, so they never reach the item click
        // listener.
        mLvPlayerComments.addHeaderView(mLvFollowedNotificationsBar, "notification_bar", false);
        mLvPlayerComments.addHeaderView(mLvHeaderPlayerProfileData, "playerProfileData", false);
        mLvPlayerComments.addHeaderView(mLvAdsView, "adsView", false);
        mLvPlayerComments.addHeaderView(mLvHeaderPredictionBar, "predictionBar", false);
        mLvPlayerComments.addHeaderView(mLvHeaderNewsSwitch, "newsSwitch", false);

        posText = mLvHeaderPlayerProfileData.findViewById(R.id.position_text);
        teamText = mLvHeaderPlayerProfileData.findViewById(R.id.team_text);
        htWtText = mLvHeaderPlayerProfileData.findViewById(R.id.height_weight_text);
        dateText = mLvHeaderPlayerProfileData.findViewById(R.id.birth_date_text);
        uniText = mLvHeaderPlayerProfileData.findViewById(R.id.college_text);
        expText = mLvHeaderPlayerProfileData.findViewById(R.id.experience_text);
        playerImage = mLvHeaderPlayerProfileData.findViewById(R.id.player_image);
        btnStats = mLvHeaderPlayerProfileData.findViewById(R.id.btn_stats);
        mLlFollowedNotifications = mLvFollowedNotificationsBar.findViewById(R.id.ll_followed_notifications);
        mSwitchFollowedNotifications = mLvFollowedNotificationsBar.findViewById(R.id.switch_followed_notifications);
        mTvFollowedNotificationTitle = mLvFollowedNotificationsBar.findViewById(R.id.tv_title);
        mLlFollowedNotifications.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        // The notification bar starts hidden. initNotificationsBarUI or a follow event shows it
        // later.
        showHideNotificationBar(false);
        findPredictionBarViews(mLvHeaderPredictionBar);
        findNewsSwitchViews(mLvHeaderNewsSwitch);
        findAdsViews(mLvAdsView);
        // The header ad layouts stay hidden until an ad is displayed in them.
        mLlAdsBanner.setVisibility(View.GONE);
        mLlAdsMainData.setVisibility(View.GONE);
        setListeners(mLvHeaderPlayerProfileData);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The map holds the prediction bar views found above, keyed by their field names, so
        // PredictionManager can drive them.
        mPredictionManager = new PredictionManager(getActivity(), initAndGetPredictionBarViewsMap());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database adapter is opened and closed around each flag lookup or update, not held
        // open.
        mDbAdapter = new PlayerLineDatabaseAdapter(getActivity());
        playerImage.setImageResource(getDefaultPlayerImage(SharedPreference.getData(getActivity(), "SPORT_ITEM")));
        // The adapter must exist before loadPlayerProfile, because successLoadPlayerProfile
        // attaches it to the list.
        mCommentsAdapter = new CommentsAdapter(getActivity(), imageLoader, getDisplayImageOptionsForComments());
        mCommentsAdapter.setmCommentGroupClickListener(this);
        mCommentsAdapter.setCommentOptionsCallback(this);
        mCommentsAdapter.setActivity((AppCompatActivity) getActivity());

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            playerId = extras.getString("SELECTED_PLAYER_ITEM");
            playerName = extras.getString("SELECTED_PLAYER_NAME");
        }

        // The toolbar title is set only when a non-empty name was passed in.
        if (playerName != null && !playerName.equals("")) {
            ((BaseActionBarActivity) getActivity()).setToolbarTitle(playerName);
        }

        mPlayerProfilePresenter.loadPlayerProfile(playerId);
        // "comment-list_native" is the starting ad space. initAdsUI and placeAds switch it before
        // each request.
        mAdsLoadManager = new AdsLoadManager(getActivity(), "comment-list_native", this, this);
    }

    /**
     * The follow item stays hidden until the presenter has a profile, because toggling needs the
     * profile's isFavorite flag.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.player_follow, menu);
        mFollowUnfollowMenuItem = menu.findItem(R.id.action_follow);
        if (mPlayerProfilePresenter.getProfile() != null) {
            mFollowUnfollowMenuItem.setVisible(true);
        } else {
            mFollowUnfollowMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_follow:
                // Tracking runs before the toggle, so it reads the follow state as it was before
                // the click.
                trackFollowUnfollowEvent();
                mPlayerProfilePresenter.followUnfollowPlayer();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs again after each supportInvalidateOptionsMenu call. The title reads "unfollow" only
     * when isFavorite is exactly the string "True".
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mFollowUnfollowMenuItem = menu.findItem(R.id.action_follow);
        if (mPlayerProfilePresenter.getProfile() != null) {
            mFollowUnfollowMenuItem.setVisible(true);
        } else {
            mFollowUnfollowMenuItem.setVisible(false);
        }
        if (menu != null && menu.findItem(R.id.action_follow) != null) {
            if (mPlayerProfilePresenter.getProfile() != null && mPlayerProfilePresenter.getProfile().data.isFavorite.equals("True")) {
                mFollowUnfollowMenuItem.setTitle(R.string.bt_unfollow);
            } else {
                mFollowUnfollowMenuItem.setTitle(R.string.bt_follow);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 307 is the request code used by onCommentEditClicked. The edit screen returns the
        // comment id and its new text.
        switch (requestCode) {
            case 307:
                if (data == null || data.getExtras() == null) {
                    return;
                }
                // Finds the edited comment's row by id and replaces its text in place, with no
                // reload.
                int position = mCommentsAdapter.getCommentPositionById(data.getStringExtra("arg_comment_id"));
                ((CommentItem) mCommentsAdapter.getItem(position)).comment = data.getStringExtra("arg_comment_text");
                mCommentsAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Sends UnfollowPlayer when the player is followed and FollowPlayer otherwise, labelled with
     * the player's name. Long.parseLong requires playerId to be a decimal number, or it throws
     * NumberFormatException.
     */
    private void trackFollowUnfollowEvent() {
        if (mPlayerProfilePresenter.getProfile() == null) {
            return;
        }

        PLTrackingHelper hlp = new PLTrackingHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("label", mPlayerProfilePresenter.getProfile().data.playerName);
        params.put("id", mPlayerProfilePresenter.getProfile().data.playerId);

        if (mPlayerProfilePresenter.getProfile().data.isFavorite.equals("True")) {
            hlp.trackEvent("UnfollowPlayer", "Player",
                    mPlayerProfilePresenter.getProfile().data.playerName,
                    Long.parseLong(mPlayerProfilePresenter.getProfile().data.playerId),
                    params);
        } else {
            hlp.trackEvent("FollowPlayer", "Player",
                    mPlayerProfilePresenter.getProfile().data.playerName,
                    Long.parseLong(mPlayerProfilePresenter.getProfile().data.playerId),
                    params);

        }
    }

    /**
     * Runs after the server has confirmed a flag or unflag. The local database keeps the set of
     * flagged comment ids, which onCommentFlagUnflagClicked reads to choose the next action. The
     * adapter then ends the item's pending state.
     */
    private void finilizeFlagUnflag(boolean isFlag, String commentId) {
        mDbAdapter.open();
        if (isFlag) {
            mDbAdapter.addFlaggedComment(commentId);
        } else {
            mDbAdapter.removeFlaggedComment(commentId);
        }
        mDbAdapter.close();
        mCommentsAdapter.completeItemFlagUpdating(commentId);
        mCommentsAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads page 0 of the comments after a new comment is posted. The flag set here makes
     * successLoadComments insert only the first returned comment at the top.
     */
    private void updateListWithNewComment() {
        ActivityUtils.hideKeyboard((AppCompatActivity) getActivity());
        isNeedUpdateAfterNewCommentPosted = true;
        mEtPredictionBar.setText("");
        mLvPlayerComments.setVisibility(View.GONE);
        mPbPlayerComments.setVisibility(View.VISIBLE);
        mCommentsPresenter.setPage(0);
        mCommentsPresenter.loadPlayerComments(mPlayerProfilePresenter.getProfileData().playerId);
    }

    private void initNewsSwitch() {
        mRbAllNews.setChecked(true);
        mRbNewsWithComments.setChecked(false);
    }

    /**
     * Builds the view map for PredictionManager, keyed by field name. It must run after
     * findPredictionBarViews has filled these fields.
     */
    private HashMap<String, Object> initAndGetPredictionBarViewsMap() {
        HashMap<String, Object> predictionBarViewsMap = new HashMap<>();
        predictionBarViewsMap.put("mEtPredictionBar", mEtPredictionBar);
        predictionBarViewsMap.put("mTvSubmitPrediction", mTvSubmitPrediction);
        predictionBarViewsMap.put("mTvSubmitComment", mTvSubmitComment);
        predictionBarViewsMap.put("mLlPredictLower", mLlPredictLower);
        predictionBarViewsMap.put("mLlPredictionLowerCancel", mLlPredictionLowerCancel);
        predictionBarViewsMap.put("mLlPredictionHigherCancel", mLlPredictionHigherCancel);
        predictionBarViewsMap.put("mLlPredictHigher", mLlPredictHigher);
        predictionBarViewsMap.put("mLlPredictLower", mLlPredictLower);
        predictionBarViewsMap.put("mTvPredictionHigherText", mTvPredictionHigherText);
        predictionBarViewsMap.put("mTvPredictionLowerText", mTvPredictionLowerText);
        predictionBarViewsMap.put("mIvPredictionHigher", mIvPredictionHigher);
        predictionBarViewsMap.put("mIvPredictionLower", mIvPredictionLower);
        predictionBarViewsMap.put("mTvPredictionStatus", mTvPredictionStatus);
        predictionBarViewsMap.put("mLlPredictedValue", mLlPredictedValue);
        return predictionBarViewsMap;
    }

    private void findNewsSwitchViews(View view) {
        mRbAllNews = view.findViewById(R.id.rbtn_news_all);
        mRbNewsWithComments = view.findViewById(R.id.rbtn_news_with_comments);
    }

    /**
     * The header's six buttons and the prediction controls all go to onClick. The radio buttons
     * and the notification switch go to onCheckedChanged.
     */
    private void setListeners(View view) {
        view.findViewById(R.id.btn_youtube).setOnClickListener(this);
        view.findViewById(R.id.btn_tweets).setOnClickListener(this);
        view.findViewById(R.id.btn_articles).setOnClickListener(this);
        view.findViewById(R.id.btn_wiki).setOnClickListener(this);
        view.findViewById(R.id.btn_blogs).setOnClickListener(this);
        view.findViewById(R.id.btn_stats).setOnClickListener(this);
        mLlPredictHigher.setOnClickListener(this);
        mLlPredictLower.setOnClickListener(this);
        mTvSubmitPrediction.setOnClickListener(this);
        mTvSubmitComment.setOnClickListener(this);
        mLlPredictionHigherCancel.setOnClickListener(this);
        mLlPredictionLowerCancel.setOnClickListener(this);
        mEtPredictionBar.addTextChangedListener(commentInputWatcher);
        mLvPlayerComments.setOnScrollListener(this);
        mLvPlayerComments.setOnItemClickListener(allNewsItemClickListener);
        mRbAllNews.setOnCheckedChangeListener(this);
        mRbNewsWithComments.setOnCheckedChangeListener(this);
        mSwitchFollowedNotifications.setOnCheckedChangeListener(this);
    }

    /**
     * Guava EventBus handler for follow changes, including the event posted by viewUpdateHandler.
     * After a follow it syncs the switch to the stored notification setting, then shows the bar.
     * After an unfollow it hides the bar.
     */
    @Subscribe
    public void onPlayerFollowingStatusChanged(PlayerFollowStatusChangedEvent event) {
        Log.d(TAG, "onPlayerFollowingStatusChanged");
        if (event.isFollowing()) {
            enableDisableNotificationsSwitch(mPlayerProfilePresenter.getProfileData().notifications);
        }
        showHideNotificationBar(event.isFollowing());
    }

    /**
     * Detaches the listener while the checked state is set, so a change made in code doesn't reach
     * onCheckedChanged and send a notification request.
     */
    private void enableDisableNotificationsSwitch(boolean state) {
        mSwitchFollowedNotifications.setOnCheckedChangeListener(null);
        mSwitchFollowedNotifications.setChecked(state);
        mSwitchFollowedNotifications.setOnCheckedChangeListener(this);
    }

    /**
     * Called when the profile loads. It reveals the list, attaches the adapter, and fills each
     * header section in turn. Without a profile or an attached fragment it does nothing.
     */
    private void setSelectedPlayerProfileItem() {
        if (!isAdded() || mPlayerProfilePresenter.getProfile() == null) {
            return;
        }
        mFollowUnfollowMenuItem.setVisible(true);
        hideProgressDialog();
        mProgressBar.setVisibility(View.GONE);
        mLvPlayerComments.setVisibility(View.VISIBLE);
        mLvPlayerComments.setAdapter(mCommentsAdapter);
        initPlayerProfileUI();
        initPredictionBarUI();
        initNotificationsBarUI();
        initNewsSwitch();
        initAdsUI();
    }

    private void initPlayerProfileUI() {
        // Example: position "QB" with jersey "12" shows as "QB - 12".
        posText.setText(mPlayerProfilePresenter.getProfileData().position + " - " + mPlayerProfilePresenter.getProfileData().jerseyNum);
        teamText.setText(mPlayerProfilePresenter.getProfileData().team);
        htWtText.setText(mPlayerProfilePresenter.getProfileData().htwt);
        dateText.setText(mPlayerProfilePresenter.getProfileData().birthDate);
        if (mPlayerProfilePresenter.getProfileData().college != null) {
            uniText.setText(Html.fromHtml(mPlayerProfilePresenter.getProfileData().college));
        }
        expText.setText(mPlayerProfilePresenter.getProfileData().experience + " Years in " + mPlayerProfilePresenter.getProfileData().sport);

        // An image is loaded only for a non-empty URL that isn't the literal string "false".
        // Otherwise the default sport image set in onActivityCreated stays.
        if (mPlayerProfilePresenter.getProfileData().imageUrl != null
                && mPlayerProfilePresenter.getProfileData().imageUrl.length() > 0) {
            playerImage.setTag(mPlayerProfilePresenter.getProfileData().imageUrl);
            if (mPlayerProfilePresenter.getProfileData().imageUrl != null && !mPlayerProfilePresenter.getProfileData().imageUrl.equals("false")) {
                imageLoader.displayImage(mPlayerProfilePresenter.getProfileData().imageUrl, playerImage, options);
            }
        }

        // With no stats URL the stats button is greyed. Setting a background can replace the
        // view's padding with the drawable's own, so the padding and compound-drawable padding are
        // saved first and restored afterwards.
        if ((mPlayerProfilePresenter.getProfileData().statsUrl == null) || (mPlayerProfilePresenter.getProfileData().statsUrl.equals(""))) {
            int left = btnStats.getPaddingLeft();
            int top = btnStats.getPaddingTop();
            int right = btnStats.getPaddingRight();
            int bottom = btnStats.getPaddingBottom();

            int pad = btnStats.getCompoundDrawablePadding();
            btnStats.setBackgroundResource(R.drawable.btn_grey);

            btnStats.setPadding(left, top, right, bottom);
            btnStats.setCompoundDrawablePadding(pad);
        }
        try {
            getActivity().supportInvalidateOptionsMenu();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar is shown only for a followed player whose notifications are off, with the switch
     * synced to that off state. A followed player with notifications on leaves the bar as it is,
     * and a player who isn't followed hides it.
     */
    private void initNotificationsBarUI() {
        if (mPlayerProfilePresenter.getProfileData().isFavorite.equals("True")) {
            if (!mPlayerProfilePresenter.getProfileData().notifications) {
                showHideNotificationBar(true);
                enableDisableNotificationsSwitch(mPlayerProfilePresenter.getProfileData().notifications);
            }
        } else {
            showHideNotificationBar(false);
        }
    }

    /**
     * If initPredictionBar throws a NullPointerException on incomplete prediction data, prediction
     * is marked unavailable and the bar title is hidden. In either case the fragment's two
     * prediction flags are then copied into the presenter, which later checks isPredictionMade on
     * clicks.
     */
    private void initPredictionBarUI() {
        if (mPlayerProfilePresenter.getProfileData().statistics.predictions == null) {
            return;
        }

        try {
            initPredictionBar(mPlayerProfilePresenter.getProfileData().statistics.predictions,
                    mPlayerProfilePresenter.getProfileData().position);
        } catch (NullPointerException e) {
            e.printStackTrace();
            isPredictionAvailable = false;
            mPlayerProfilePresenter.setPredictionAvailable(false);
            mTvPredictionBarTitle.setVisibility(View.GONE);
        }
        mPlayerProfilePresenter.setPredictionAvailable(isPredictionAvailable);
        mPlayerProfilePresenter.setPredictionMade(isPredictionMade);
    }

    /**
     * FLURRY and MOPUB request a single ad at index 0 in the under-profile space. onAdsLoaded
     * shows it in the header slot. INTERNAL draws the profile's bottom item straight into the
     * header view. That sets isAdsAboveCommentFieldExists, which sends later ad callbacks into the
     * list instead.
     */
    private void initAdsUI() {
        Log.d(TAG, "Ads type: " + mPlayerProfilePresenter.getProfileData().getAdsType());
        if (AdsType.FLURRY.equals(mPlayerProfilePresenter.getProfileData().getAdsType())) {
            mAdsLoadManager.setAdSpace("under-player-profile_native");
            mAdsLoadManager.loadAdsForIndex(0, AdsType.FLURRY, true);
        } else if (AdsType.MOPUB.equals(mPlayerProfilePresenter.getProfileData().getAdsType())) {
            mAdsLoadManager.setAdSpace("under-player-profile_native");
            mAdsLoadManager.loadAdsForIndex(0, AdsType.MOPUB, true);
        } else if (AdsType.INTERNAL.equals(mPlayerProfilePresenter.getProfileData().getAdsType())
                && mPlayerProfilePresenter.getProfileData().getAds() != null) {
            InternalAdsHelper mInternalAdsHelper = new InternalAdsHelper(
                    ((AppCompatActivity) getActivity()),
                    mPlayerProfilePresenter.getProfileData().getAds().getItemBottom());
            if (mInternalAdsHelper.canDisplayProAdsForCurrentAppId(mPlayerProfilePresenter.getProfileData().getAds().getItemBottom())) {
                mInternalAdsHelper.displayInternalAds(mLvAdsView, options);
                isAdsAboveCommentFieldExists = true;
            }
        }
    }

    private void showHideNotificationBar(boolean show) {
        mLvFollowedNotificationsBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mSwitchFollowedNotifications.setVisibility(show ? View.VISIBLE : View.GONE);
        mTvFollowedNotificationTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts only in all-news mode, where rows below the headers are news items. Example: list
     * position 7 minus 5 headers opens news index 2. The news list is handed to NewsItemActivity
     * through the ViewPagerItemsHolder singleton, and the intent carries the index and page.
     */
    private AdapterView.OnItemClickListener allNewsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mRbAllNews.isChecked()) {
                int itemPosition = position - LV_HEADERS_COUNT;
                ((NewsItem) mCommentsAdapter.getPlayerNews().get(itemPosition)).updateReadStatus(getActivity());
                Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                intent.putExtra("FROM_ACTIVITY", getActivity().getIntent().getExtras()
                        .getInt("FROM_ACTIVITY"));
                intent.putExtra("NEWS_ITEM_INDEX", itemPosition);
                intent.putExtra("EXTRA_NEWS_FOR", NewsItemPagerAdapter.PLAYER_NEWS);
                intent.putExtra("EXTRA_PAGE_NUMBER", mPlayerProfilePresenter.getNewsPage());
                intent.putExtra("need_pagination", false);
                intent.putExtra("selected_news_item_id", mCommentsAdapter.getPlayerNews().get(itemPosition).Id);
                intent.putExtra("EXTRA_PLAYER_ID", playerId);

                ViewPagerItemsHolder.getInstance().addNewsListItems(mCommentsAdapter.getPlayerNews());
                startActivity(intent);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_youtube:
                mPlayerProfilePresenter.handleYoutube();
                break;

            case R.id.btn_tweets:
                mPlayerProfilePresenter.handleTwitter();
                break;

            case R.id.btn_articles:
                mPlayerProfilePresenter.handleArticles();
                break;

            case R.id.btn_wiki:
                mPlayerProfilePresenter.handleBio();
                break;

            case R.id.btn_blogs:
                mPlayerProfilePresenter.handleBlogs();
                break;

            case R.id.btn_stats:
                mPlayerProfilePresenter.handleStats();
                break;

            // If a prediction already exists, a warning is shown, but predictHigher or
            // predictLower still runs after it.
            case R.id.prediction_bar_predict_higher_ll:
                if (mPlayerProfilePresenter.isPredictionMade())
                    showWarningIfPredictionAlreadyMade(mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.lastMemberPrediction);
                predictHigher();
                break;

            case R.id.prediction_bar_predict_lower_ll:
                if (mPlayerProfilePresenter.isPredictionMade())
                    showWarningIfPredictionAlreadyMade(mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.lastMemberPrediction);
                predictLower();
                break;

            // Each cancel button passes the direction flag (false for higher, true for lower)
            // along with the member's last prediction.
            case R.id.prediction_higher_cancel_ll:
                cancelPrediction(false, mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.lastMemberPrediction);
                break;

            case R.id.prediction_lower_cancel_ll:
                cancelPrediction(true, mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.lastMemberPrediction);
                break;

            // Prediction needs a logged-in user. Otherwise only a toast is shown.
            case R.id.submit_prediction_tv:
                if (checkLogin()) {
                    submitPrediction();
                } else {
                    showToast(getString(R.string.needs_login));
                }
                break;

            case R.id.tv_submit_comment:
                // The presenter decides from the prediction data whether to post the comment
                // through readyToPostComment, ask for a prediction, or ask for login.
                mPlayerProfilePresenter.handlePostComment(mPlayerProfilePresenter.getProfileData().statistics.predictions);
                break;
        }
    }

    /**
     * An empty text field sends a null comment, so a prediction can go without a comment.
     * mCurrRequestType is set here because onRetryClicked calls this method again.
     */
    private void submitPrediction() {
        String strComment = null;
        if (!"".equals(mEtPredictionBar.getText().toString()))
            strComment = mEtPredictionBar.getText().toString();
        mCurrRequestType = RequestType.PREDICT_LINE;
        mPredictionBarPresenter.predictLine(mPlayerProfilePresenter.getProfileData().playerId,
                mPredictionManager.getPredictionDirection(),
                mPlayerProfilePresenter.getProfileData().statistics.predictions.predictionLines.typeId,
                mTvPredictValue.getText().toString(),
                strComment,
                null,
                0);
    }

    /**
     * "up" labels the higher side, and any other value labels the lower side. Example: "up" with
     * value "24.5" shows the predicted-higher text followed by " 24.5" and adds a top margin of 6
     * to that side.
     */
    private void updatePredictionLabelsAfterPredictionMade(String predictionType, String prediction) {
        if ("up".equals(predictionType)) {
            mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " + prediction);
            mPredictionManager.addMarginTop(false, 6);
        } else {
            mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " + prediction);
            mPredictionManager.addMarginTop(true, 6);
        }
    }

    private void loadPlayerNewsPage() {
        mPlayerProfilePresenter.loadPlayerNews();
    }

    /**
     * Adds one page of comments. Each group adds a section header row followed by its comments.
     * The general comments are then sorted and inserted at adapter indexes 0, 1, 2…, so they come
     * first in sorted order. Example: 3 groups and 20 comments give totalItemCount 23, which
     * placeAds uses to skip earlier pages.
     */
    private void prepareGroupedCommentsPage() {
        CommentsGroupingManager cgm = new CommentsGroupingManager(mCommentsPresenter.getPlayerCommentsData().comments);
        for (BaseCommentGroup commentGroup : cgm.getGroupedComments(null)) {
            CommentItem commentItem = buildCommentItemFromGroupItem(commentGroup);
            mCommentsAdapter.addSectionHeaderItem(commentItem);

            for (CommentItem comment : commentGroup.getComments()) {
                mCommentsAdapter.addItem(comment);
            }
        }
        Collections.sort(cgm.getGeneralCommentsList());
        Log.d(TAG, "general comments size: " + cgm.getGeneralCommentsList().size());
        int index = 0;
        for (CommentItem generalComment : cgm.getGeneralCommentsList()) {
            mCommentsAdapter.addItemToIndex(index, generalComment);
            index++;
        }
        int totalItemCount = cgm.getGroupsList().size() + mCommentsPresenter.getPlayerCommentsData().comments.size();
        if (mAdIndexesList != null)
            placeAds(AdsType.FLURRY, totalItemCount);
        if (mInternalAdsItems != null)
            placeAds(AdsType.INTERNAL, totalItemCount);
        mCommentsAdapter.notifyDataSetChanged();
    }

    /**
     * Makes a header row for a comment group. The adapter is told it's a news-style row, carrying
     * the group's id, title and creation date.
     */
    private CommentItem buildCommentItemFromGroupItem(BaseCommentGroup commentGroup) {
        CommentItem commentItem = new CommentItem();
        commentItem.isNewsItem = true;
        if (commentGroup instanceof GeneralCommentGroup) {
            commentItem.setGeneralComment(true);
        }
        commentItem.newsItemId = String.valueOf(commentGroup.getId());
        commentItem.newsItemTitle = commentGroup.getTitle();
        commentItem.postDate = commentGroup.getDateOfCreation();
        return commentItem;
    }

    /**
     * Works out where ads go in the rows now held by the adapter. From page two on (page number
     * above one), the rows of earlier pages are ignored. Example: 50 rows with 23 new gives
     * itemsToIgnore = 27.
     */
    private void placeAds(AdsType adsType, int totalItems) {
        AdsPositionCounter adsPositionCounter = new AdsPositionCounter(mCommentsAdapter.getComments(), mAdIndexesList, mCommentsAdapter.getItemTypes());
        int itemsToIgnore = 0;
        if (mCommentsPresenter.getPage() > 1) {
            itemsToIgnore = mCommentsAdapter.getCount() - totalItems;
        }
        adsPositionCounter.setItemsToIgnore(itemsToIgnore);
        ArrayList<Integer> adsPositions = new ArrayList<>();
        if (adsType == AdsType.FLURRY || adsType == AdsType.MOPUB) {
            // With more comments than ad slots, the counter computes the positions. Otherwise the
            // one ad goes at the end of the comments.
            if (mCommentsAdapter.getComments().size() > mAdIndexesList.size()) {
                adsPositions = adsPositionCounter.getPositionsForAds();
            } else {
                adsPositions.add(mCommentsAdapter.getComments().size());
            }
        }

        Map.Entry mapEntry;
        HashMap<Integer, PLAdsItem> adsPositionPairs = new HashMap<>();
        // Each internal ad's server index is remapped to its adapter position, given the header
        // and group rows already present.
        if (adsType == AdsType.INTERNAL && mInternalAdsItems != null) {
            Iterator it = mInternalAdsItems.entrySet().iterator();
            while (it.hasNext()) {
                mapEntry = (Map.Entry) it.next();
                int index = (int) mapEntry.getKey();
                PLAdsItem adsItem = (PLAdsItem) mapEntry.getValue();
                int newAdsIndex = adsPositionCounter.getPositionForAdsIndex(index);
                adsPositionPairs.put(newAdsIndex, adsItem);
            }
        }
        if (adsType == AdsType.FLURRY) {
            for (int i = 0; i < adsPositions.size(); i++) {
                Log.d(TAG, "adsPosition: " + adsPositions.get(i));
                // Positions past the end of the adapter are dropped. Each load reports back
                // through onAdsLoaded or onAdsLoadFailed with the same index.
                if (adsPositions.get(i) < mCommentsAdapter.getCount()) {
                    mAdsLoadManager.setAdSpace("comment-list_native");
                    mAdsLoadManager.loadAdsForIndex(adsPositions.get(i), AdsType.FLURRY, true);
                }
            }
        } else if (adsType == AdsType.MOPUB) {
            for (int i = 0; i < adsPositions.size(); i++) {
                Log.d(TAG, "adsPosition: " + adsPositions.get(i));
                if (adsPositions.get(i) < mCommentsAdapter.getCount()) {
                    mAdsLoadManager.setAdSpace("comment-list_native");
                    mAdsLoadManager.loadAdsForIndex(adsPositions.get(i), AdsType.MOPUB, true);
                }
            }
        } else if (adsType == AdsType.INTERNAL && adsPositionPairs.size() < mCommentsAdapter.getCount()) {
            Iterator it = adsPositionPairs.entrySet().iterator();
            while (it.hasNext()) {
                mapEntry = (Map.Entry) it.next();
                int index = (int) mapEntry.getKey();
                CommentItem commentItem = new CommentItem();
                commentItem.setInternalAds(true);
                commentItem.setPlAdsItem(adsPositionPairs.get(index));
                mCommentsAdapter.addItemToIndex(index, commentItem);
            }
            mCommentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The next action is the opposite of the local database record: flag if the id isn't stored,
     * unflag if it is. Without login the row's pending flag state is cleared and a toast is shown.
     */
    @Override
    public void onCommentFlagUnflagClicked(String commentId) {
        if (checkLogin()) {
            mDbAdapter.open();
            boolean isFlag = !mDbAdapter.isFlaggedCommentExist(commentId);
            mCommentsPresenter.flagUnflagComment(commentId, isFlag);
            mDbAdapter.close();
        } else {
            mCommentsAdapter.completeItemFlagUpdating(commentId);
            mCommentsAdapter.notifyDataSetChanged();
            showToast(getString(R.string.needs_login));
        }
    }

    @Override
    public void onCommentGroupClick(final String newsItemId) {
        mPlayerProfilePresenter.onCommentGroupClick(mCommentsAdapter.getComments(), newsItemId);
    }

    /**
     * Repeats the request recorded in mCurrRequestType, which the start* callbacks and
     * submitPrediction set. FOLLOW and UNFOLLOW both call the same toggle.
     */
    @Override
    public void onRetryClicked() {
        Log.d(TAG, "onRetryClicked: " + mCurrRequestType.name());
        switch (mCurrRequestType) {
            case PLAYER_PROFILE:
                mPlayerProfilePresenter.loadPlayerProfile(playerId);
                break;
            case PREDICT_LINE:
                submitPrediction();
                break;
            case POST_COMMENT:
                mPlayerProfilePresenter.handlePostComment(mPlayerProfilePresenter.getProfileData().statistics.predictions);
                break;
            case FOLLOW:
            case UNFOLLOW:
                mPlayerProfilePresenter.followUnfollowPlayer();
                break;
            case PLAYER_NEWS:
                mPlayerProfilePresenter.loadPlayerNews();
                break;
            case PLAYER_COMMENTS:
                mCommentsPresenter.loadPlayerComments(mPlayerProfilePresenter.getProfileData().playerId);
                break;
        }
    }

    @Override
    public void onSendFeedbackClicked(String extraText) {
        ((BaseActionBarActivity) getActivity()).setZendeskFeedbackAdditionalInfo(extraText);
        baseCallbacks.onSendFeedback();
    }

    @Override
    public void onCommentEmpty() {

    }

    /**
     * Loads more when the last visible row reaches the end. Example: firstVisibleItem 10 plus
     * visibleItemCount 8 against totalItemCount 18 triggers a load, and 17 would not. All-news
     * mode asks for the next news page. Comments mode loads only if the presenter says another
     * page exists.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        try {

            if (mLvPlayerComments.getAdapter() == null)
                return;
            if (mLvPlayerComments.getAdapter().getCount() == 0)
                return;
            if (visibleItemCount == 0 || (firstVisibleItem + visibleItemCount < totalItemCount)) {
                return;
            }
            if (mRbAllNews.isChecked()) {
                loadPlayerNewsPage();
            } else {
                Log.d(TAG, "onScroll loadNextCommentsPage");
                if (mCommentsPresenter.canLoadNextPage()) {
                    mPbPlayerComments.setVisibility(View.VISIBLE);
                    mCommentsPresenter.loadPlayerComments(mPlayerProfilePresenter.getProfileData().playerId);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected String getLogTag() {
        return "PlayerProfileFragment";
    }

    @Override
    public void onConnectionError(Object o, boolean b, NetworkErrorTypes networkErrorTypes, String s, NetworkErrorEvent networkErrorEvent) {

    }

    /**
     * In the header slot (FLURRY or MOPUB profile ads with no internal header ad), the error is
     * shown there only when the SHOW_ADS_ERRORS preference is on. Otherwise an error row flagged
     * as a Flurry ad is inserted at the requested index.
     */
    @Override
    public void onAdsLoadFailed(AdsType adsType, int errorCode, String errorMessage, final int index) {
        Log.d(TAG, "Ads fetching failed with index " + index);
        if (AdsType.FLURRY.equals(mPlayerProfilePresenter.getProfileData().getAdsType())
                && !isAdsAboveCommentFieldExists) {
            if (SharedPreference.getBooleanData(getActivity(), SharedPreference.SHOW_ADS_ERRORS)) {
                showFlurryAds(errorCode);
            }
        } else if (AdsType.MOPUB.equals(mPlayerProfilePresenter.getProfileData().getAdsType())
                && !isAdsAboveCommentFieldExists) {
            if (SharedPreference.getBooleanData(getActivity(), SharedPreference.SHOW_ADS_ERRORS)) {
                showMoPubAdsError(errorMessage);
            }
        } else {
            CommentItem mAdsErrorItem = new CommentItem();
            mAdsErrorItem.setShowFlurryAds(true);
            mAdsErrorItem.setFlurryAdErrorCode(errorCode);
            mCommentsAdapter.addItemToIndex(index, mAdsErrorItem);
            mCommentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same split as onAdsLoadFailed. Header-slot ads are drawn in the header. Otherwise a
     * row carrying the MaxAd or FlurryAdNative is inserted at the index the load was requested
     * for.
     */
    @Override
    public void onAdsLoaded(Ads ads, AdsType adsType, int index) {
        if (AdsType.FLURRY.equals(mPlayerProfilePresenter.getProfileData().getAdsType())
                && !isAdsAboveCommentFieldExists) {
            displayFlurryAds((FlurryAdNative) ads.getAds());
        } else if (AdsType.MOPUB.equals(mPlayerProfilePresenter.getProfileData().getAdsType())
                && !isAdsAboveCommentFieldExists) {
            displayMaxAds((MaxAd) ads.getAds());
        } else {
            Log.d(TAG, "ads loaded for index " + adsType.name() + " " + index);
            CommentItem mAdsErrorItem = new CommentItem();
            if (adsType == AdsType.MOPUB) {
                mAdsErrorItem.setShowMopubAd(true);
                mAdsErrorItem.setMaxAd((MaxAd) ads.getAds());
            }
            if (adsType == AdsType.FLURRY) {
                mAdsErrorItem.setShowFlurryAds(true);
                mAdsErrorItem.setFlurryAdNative((FlurryAdNative) ads.getAds());
            }
            mCommentsAdapter.addItemToIndex(index, mAdsErrorItem);
            mCommentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checking one radio button disables the other until its load finishes. successLoadPlayerNews,
     * successLoadComments and handleNoInternet enable it again, which stops a switch in the middle
     * of a load.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rbtn_news_all:
                if (isChecked) {
                    mRbNewsWithComments.setEnabled(false);
                    buttonView.setTextColor(getResources().getColor(R.color.white));
                    // News mode resets the news page to 0 and clears the adapter, so the news list
                    // starts from the first page under a "Loading news" footer.
                    mCommentsAdapter.setDisplayNewsOnly(true);
                    mPlayerProfilePresenter.setNewsPage(0);
                    mCommentsAdapter.clear();
                    ((TextView) mLvProgressFooterView.findViewById(R.id.tv_title)).setText("Loading news");
                    mLvPlayerComments.addFooterView(mLvProgressFooterView);
                    mPlayerProfilePresenter.loadPlayerNews();
                } else {
                    buttonView.setTextColor(getResources().getColor(R.color.lighter_grey));
                }
                break;
            case R.id.rbtn_news_with_comments:
                if (isChecked) {
                    mRbAllNews.setEnabled(false);
                    buttonView.setTextColor(getResources().getColor(R.color.white));
                    // Comments mode resets the comments page to 0 and clears only the adapter's
                    // news before loading the first comments page.
                    mCommentsAdapter.setDisplayNewsOnly(false);
                    ((TextView) mLvProgressFooterView.findViewById(R.id.tv_title)).setText("Loading comments");
                    mLvPlayerComments.addFooterView(mLvProgressFooterView);
                    mCommentsPresenter.setPage(0);
                    mCommentsAdapter.clearPlayerNews();
                    mCommentsPresenter.loadPlayerComments(mPlayerProfilePresenter.getProfileData().playerId);
                } else {
                    buttonView.setTextColor(getResources().getColor(R.color.lighter_grey));
                }
                break;
            // The presenter either changes the setting or calls showProRequiredDialog, which puts
            // the switch back.
            case R.id.switch_followed_notifications:
                mPlayerProfilePresenter.handleChangeNotificationsState(isChecked);
                break;
        }
    }

    /**
     * The referer from the fragment arguments is attached only to the "PlayerProfileNews" view
     * event.
     */
    private void trackContentView(String scrollingState) {
        PLTrackingHelper hlp = new PLTrackingHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("id", playerId);
        params.put("playerName", playerName);
        if (scrollingState.equals("PlayerProfileNews")
                && getArguments() != null && getArguments().containsKey("arg_referer")) {
            Log.d(TAG, "referer from extras: " + getArguments().getString("arg_referer"));
            params.put("referer", getArguments().getString("arg_referer"));
        }
        hlp.trackContentView(scrollingState, params);
    }

    @Override
    public void startLoadPlayerProfile() {
        mProgressBar.setVisibility(View.VISIBLE);
        mLvPlayerComments.setVisibility(View.GONE);
        mPbPlayerComments.setVisibility(View.GONE);
        PLTrackingUtils.trackEvent(getActivity(), "Player profile", "PlayerProfileLoad",
                "PlayerProfile", "PlayerProfileFragment", null);
        mCurrRequestType = RequestType.PLAYER_PROFILE;
    }

    @Override
    public void startEnablePlayerNotifications() {

    }

    @Override
    public void startDisablePlayerNotifications() {

    }

    @Override
    public void successEnableDisableNotifications(boolean state) {
        mSwitchFollowedNotifications.setSelected(state);
        ((PlayerProfileItemActivity) getActivity()).setNotificationsState(state);
    }

    @Override
    public void startLoadPlayerNews() {
        trackContentView("PlayerProfileNews");
        mCurrRequestType = RequestType.PLAYER_NEWS;
    }

    /**
     * true maps to UNFOLLOW with the unfollow message, and false to FOLLOW. The progress dialog
     * stays up until viewUpdateHandler hides it.
     */
    @Override
    public void startFollowUnfollow(boolean follow) {
        if (follow) {
            mCurrRequestType = RequestType.UNFOLLOW;
            showProgressDialog("", getString(R.string.unfollow_player));
        } else {
            mCurrRequestType = RequestType.FOLLOW;
            showProgressDialog("", getString(R.string.follow_player));
        }
    }

    @Override
    public void successLoadPlayerProfile() {
        setSelectedPlayerProfileItem();
    }

    /**
     * Appends the page's news items, removes the loading footer and enables the comments button
     * again.
     */
    @Override
    public void successLoadPlayerNews(ArrayList<NewsListItem> playerNewsArrayList) {
        for (NewsListItem item : playerNewsArrayList) {
            mCommentsAdapter.addPlayerNewsItem(item);
        }
        mCommentsAdapter.notifyDataSetChanged();
        mPbPlayerComments.setVisibility(View.GONE);
        mRbNewsWithComments.setEnabled(true);
        mLvPlayerComments.removeFooterView(mLvProgressFooterView);
    }

    @Override
    public void startLoadComments() {
        trackContentView("PlayerProfileComments");
        mCurrRequestType = RequestType.PLAYER_COMMENTS;
        // Page 0 is the first load, which the footer covers. Later pages show the list's progress
        // bar instead.
        if (mCommentsPresenter.getPage() != 0) {
            mPbPlayerComments.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startPostComment() {
        mCurrRequestType = RequestType.POST_COMMENT;
        mTvSubmitComment.setVisibility(View.GONE);
        mPbPrediction.setVisibility(View.VISIBLE);
    }

    @Override
    public void startFlagUnflagComment(boolean isFlag) {

    }

    @Override
    public void successLoadComments(PlayerComments playerCommentsData) {
        // The ad data is stored before the posted runnable runs, because
        // prepareGroupedCommentsPage reads it there.
        mAdIndexesList = mCommentsPresenter.getPlayerComments().getAdsIndexes();
        mInternalAdsItems = mCommentsPresenter.getPlayerComments().getInternalAdsItems();
        // UI work runs on the main looper. The comment-users list and the news button below are
        // updated right away, before that runnable runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mLvPlayerComments.removeFooterView(mLvProgressFooterView);
                mLvPlayerComments.setVisibility(View.VISIBLE);
                mPbPlayerComments.setVisibility(View.GONE);
                mCommentsPresenter.setLoading(false);
                try {
                    // An empty page marks the last page, so onScroll stops asking. A page loaded
                    // after posting a comment adds only its first item on top and returns to the
                    // list start. Any other page advances the page counter and then builds its
                    // rows.
                    if ((mCommentsPresenter.getPlayerCommentsData() != null) && (mCommentsPresenter.getPlayerCommentsData().comments.size() > 0)) {
                        mCommentsAdapter.setPlayerId(mPlayerProfilePresenter.getProfileData().playerId);
                        if (isNeedUpdateAfterNewCommentPosted) {
                            mLvPlayerComments.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCommentsAdapter.addItemOnTopOfList(mCommentsPresenter.getPlayerCommentsData().comments.get(0));
                                    mLvPlayerComments.setSelectionAfterHeaderView();
                                }
                            });
                            isNeedUpdateAfterNewCommentPosted = false;
                        } else {
                            mCommentsPresenter.increasePage();
                            prepareGroupedCommentsPage();
                        }
                    } else {
                        mCommentsPresenter.setLastPage(true);
                    }
                    if (mLvPlayerComments.getAdapter() == null) {
                        mLvPlayerComments.setAdapter(mCommentsAdapter);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        initCommentUsersList(mCommentsPresenter.getPlayerCommentsData().getCommentUsers());
        mRbAllNews.setEnabled(true);
    }

    @Override
    public void successPostComment(CommentItem commentItem) {
        // The new comment is added to the list only while comments mode is showing. In both modes
        // the input is cleared and the keyboard is hidden.
        if (mRbNewsWithComments.isChecked()) {
            mCommentsAdapter.addItemOnTopOfList(commentItem);
        }
        mEtPredictionBar.setText("");
        mPbPrediction.setVisibility(View.GONE);
        mTvSubmitComment.setVisibility(View.GONE);
        ActivityUtils.hideKeyboard((AppCompatActivity) getActivity());
    }

    /**
     * Records the change in the FollowedUnfollowedPlayersDataHolder singleton, then hands the UI
     * update to viewUpdateHandler.
     */
    @Override
    public void successFollowUnfollow(boolean follow) {
        Message message = new Message();
        message.what = follow ? ADDED_FAVORITE : DELETED_FAVORITE;
        FollowedUnfollowedPlayersDataHolder.getInstance().addPlayerId(
                mPlayerProfilePresenter.getProfileData().playerId, follow);
        viewUpdateHandler.sendMessage(message);
    }

    @Override
    public void successCommentFlagUnflag(boolean isFlag, String commentId) {
        finilizeFlagUnflag(isFlag, commentId);
    }

    @Override
    public void onCommentDeleted(String commentId) {
        // Removes the row found by comment id, with no reload.
        mCommentsAdapter.removeItemFromIndex(mCommentsAdapter.getCommentPositionById(commentId));
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Puts the switch back to the stored setting without firing the listener, then shows the
     * upgrade dialog. commitAllowingStateLoss lets the dialog commit even after the activity has
     * saved its state.
     */
    @Override
    public void showProRequiredDialog() {
        enableDisableNotificationsSwitch(mPlayerProfilePresenter.getProfileData().notifications);
        ProRequiredDialog dialog = ProRequiredDialog
                .newInstance("Watching Switch > Player Profile");
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(dialog, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * No-internet and timeout errors open the retry dialog. Server errors and alerts go to the
     * base class handlers. Other error types are ignored.
     */
    @Override
    public void failedApiRequest(RequestType requestType, ErrorType errorType, BaseServerEvent event) {
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                handleNoInternet(requestType, errorType, event);
                break;
            case SERVER_ERROR:
            case SERVER_ALERT:
                handleNetworkErrorOrAlertEvent(requestType, errorType, event);
                break;
        }
    }

    @Override
    public void startPredictLine() {
        mPbPrediction.setVisibility(View.VISIBLE);
        mPredictionManager.sumbitPrediction();
    }

    /**
     * Ignored when detached or when the response is null. When the prediction goes "up", the lower
     * side is reset to its idle text with a disabled icon, and the opposite happens otherwise. A
     * non-empty comment returned with the prediction goes on top of the list.
     */
    @Override
    public void successPredictLine(PredictLineForPlayerResponse response) {
        if (isAdded()) {
            Log.d(TAG, "onPredictedLineSuccessfully");
            if (response == null) return;
            String predictionType = response.getPredictionType();
            Log.d(TAG, "predictionType: " + predictionType);
            CommentItem commentItem = null;
            if (response.data != null && response.data.getCommentItem() != null) {
                commentItem = response.data.getCommentItem();
            }
            boolean isCommentExists = (commentItem != null) && !(commentItem.comment.isEmpty());
            mPlayerProfilePresenter.setPredictionMade(true);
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
            if (isCommentExists) {
                mTvPredictionStatus.setText(getString(R.string.prediction_with_comment_submitted_text));
                if (commentItem != null) {
                    mCommentsAdapter.addItemOnTopOfList(commentItem);
                    mEtPredictionBar.setText("");
                } else if (mRbNewsWithComments.isChecked()) {
                    updateListWithNewComment();
                }
            } else {
                mTvPredictionStatus.setText(getString(R.string.prediction_submitted_text));
            }
            updatePredictionLabelsAfterPredictionMade(predictionType, mTvPredictValue.getText().toString());
        }
    }

    @Override
    public void askToMakePrediction() {
        mPbPrediction.setVisibility(View.GONE);
        mPredictionManager.showPredictionBarWarning(getString(R.string.make_prediction_to_submit_comment));
    }

    /**
     * Only SERVER_ERROR and SERVER_ALERT carry a message. Other error types pass an empty string
     * to handleUIAfterPredictionFailed.
     */
    @Override
    public void failedPredictLine(ErrorType errorType, BaseServerEvent event) {
        String errorMessage = "";
        switch (errorType) {
            case SERVER_ERROR:
                errorMessage = ((NetworkErrorEvent) event).getErrorMessage();
                break;

            case SERVER_ALERT:
                errorMessage = ((ServerAlertEvent) event).getMessage();
                break;
        }
        handleUIAfterPredictionFailed(errorMessage);
    }

    /**
     * The presenter calls this once a comment is allowed. It sends the text field's current
     * contents.
     */
    @Override
    public void readyToPostComment() {
        mCommentsPresenter.postComment(mPlayerProfilePresenter.getProfileData().playerId,
                mEtPredictionBar.getText().toString());
    }

    @Override
    public void askToLogin() {
        ((BaseActionBarActivity) getActivity()).showLoginOptions();
    }

    /**
     * Undoes what onCheckedChanged set up for the failed list load, then opens the retry dialog.
     * The event must be a NetworkErrorEvent for the cast.
     */
    private void handleNoInternet(RequestType requestType, ErrorType errorType, BaseServerEvent event) {
        switch (requestType) {
            case PLAYER_NEWS:
                mRbNewsWithComments.setEnabled(true);
                mLvPlayerComments.removeFooterView(mLvProgressFooterView);
                break;
            case PLAYER_COMMENTS:
                mRbAllNews.setEnabled(true);
                mLvPlayerComments.removeFooterView(mLvProgressFooterView);
                break;
        }
        showNetworkErrorDialog(((NetworkErrorEvent) event));
    }


    /**
     * Restores the submit-comment button hidden by startPostComment, then passes the event to the
     * base class handler for its type.
     */
    private void handleNetworkErrorOrAlertEvent(RequestType requestType, ErrorType errorType, BaseServerEvent event) {
        mPbPrediction.setVisibility(View.GONE);
        mTvSubmitComment.setVisibility(View.VISIBLE);
        if (errorType == ErrorType.SERVER_ALERT) {
            super.onServerAlert((ServerAlertEvent) event);
        } else if (errorType == ErrorType.SERVER_ERROR) {
            super.onServerError((NetworkErrorEvent) event);
        }
    }

    /**
     * 307 pairs with onActivityResult, which applies the edited text.
     */
    @Override
    public void onCommentEditClicked(CommentItem item) {
        Intent intent = new Intent(getActivity(), CommentEditActivity.class);
        intent.putExtra("arg_comment_item", item);
        startActivityForResult(intent, 307);
    }

    @Override
    public void onCommentDeleteClicked(String commentId) {
        mCommentsPresenter.deleteComment(commentId);
    }

    /**
     * Scrolls so that list position 2, the ads header, sits at the top, leaving the prediction bar
     * and its input just below.
     */
    @Override
    public void onReplyClicked(String position) {
        onCommentReplyClicked(position);
        mLvPlayerComments.setSelectionFromTop(2, 0);
    }
}

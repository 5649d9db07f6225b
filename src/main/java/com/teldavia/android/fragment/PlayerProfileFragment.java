/*
 * Shows one player's profile, a higher/lower prediction bar for that player's current line, and a
 * paged list of comments. Loading starts in onFragmentVisible, which runs a PlayerLineInfoThread
 * profile request. Its result comes back through UpdateArray as a Message to viewUpdateHandler. On
 * that handler's thread, setSelectedPlayerProfileItem fills the header views, sets up the bar with
 * initPredictionBar and asks for the first comments page, which onCommentsPageLoaded groups into
 * the adapter; onScroll then fetches later pages. Prediction, comment, flag and news requests all
 * report back to this object through its listener methods. Most of those paths read mUserProfile,
 * so they depend on the profile having been loaded.
 */
package com.teldavia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.activity.BrowserActivity;
import com.teldavia.android.activity.IPlayerLineView;
import com.teldavia.android.activity.NewsItemActivity;
import com.teldavia.android.activity.PlayerNewsActivity;
import com.teldavia.android.adapter.CommentsAdapter;
import com.teldavia.android.asynctask.FlagUnglagCommentTask;
import com.teldavia.android.asynctask.PlayerCommentsTask;
import com.teldavia.android.asynctask.PostCommentTask;
import com.teldavia.android.asynctask.PredictLineForPlayerTask;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.dialog.NetworkErrorDialog;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.listener.CommentFlagClicked;
import com.teldavia.android.listener.CommentFlaggedUnflaggedListener;
import com.teldavia.android.listener.CommentPostedSuccessfullyListener;
import com.teldavia.android.listener.CommentPostingErrorListener;
import com.teldavia.android.listener.CommentSeparatorClickListener;
import com.teldavia.android.listener.CommentsPageLoadedListener;
import com.teldavia.android.listener.PredictionRequestFailureListener;
import com.teldavia.android.listener.PredictionRequestSucceedListener;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.model.comments.PlayerCommentsData;
import com.teldavia.android.model.prediction.Predictions;
import com.teldavia.android.model.user.UserProfile;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.LogManager;
import com.teldavia.android.utils.NetworkErrorTypes;
import com.teldavia.android.utils.PredictionManager;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the callback for every thread and task it starts, so each result arrives through one of
 * the interface methods listed here. Profile, comment and prediction state lives in fields that
 * those callbacks and the click handlers share.
 */
public class PlayerProfileFragment extends FollowPlayerFragment implements View.OnClickListener, IPlayerLineView,
        OnFragmentInteraction, PredictionRequestSucceedListener, PredictionRequestFailureListener,
        CommentPostedSuccessfullyListener, CommentPostingErrorListener, CommentsPageLoadedListener, AbsListView.OnScrollListener, CommentFlagClicked, CommentSeparatorClickListener, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed,
        CommentFlaggedUnflaggedListener {
    /**
     * Profile text views, filled only by setSelectedPlayerProfileItem once a profile has arrived.
     */
    private TextView posText, uniText, teamText, dateText, htWtText, expText;

    private ImageView playerImage;
    private Button mBtnPlayerNews, btnStats;
    /**
     * playerlineinfothread carries profile requests and is the only one onPause interrupts;
     * playerLineInfoThread carries news-list requests.
     */
    private PlayerLineInfoThread playerLineInfoThread, playerlineinfothread = null;
    private PlayerCommentsTask playerCommentsTask;
    private PredictLineForPlayerTask predictLineForPlayerTask;
    private ArrayList<CommentItem> comments;
    /**
     * Compared with lastMemberPrediction.direction while a line is open; the post-game branch of
     * initPredictionBar tests the word "more" instead.
     */
    private static final String PREDICTION_DIRECTION_HIGHER = "higher";
    private static final String PREDICTION_DIRECTION_LOWER = "lower";
    /**
     * Starts true and becomes false when initPredictionBar sees a status other than open or throws
     * NullPointerException. While false, handlePostComment posts comments without requiring a
     * prediction.
     */
    private boolean isPredictionAvailable = true;
    private String mCurrentPredictionValue;
    /**
     * Set when an open line already has a prediction from this member, or after a successful
     * submit. It gates comment posting and triggers the warning on a new higher/lower tap.
     */
    private boolean isPredictionMade;
    /**
     * Number of the next comments page to request. Only an appended page advances it, so the
     * page-0 refresh after a new comment leaves it alone.
     */
    private int mCurrentPage = 0;
    /**
     * Set just before a scroll-triggered page request and cleared in onCommentsPageLoaded, so
     * onScroll cannot start a second request for the same page.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back empty; after that onScroll never requests again for this
     * fragment.
     */
    private boolean isLastPage = false;
    /**
     * Switches onCommentsPageLoaded from appending a whole page to inserting only the newest
     * comment at the top.
     */
    private boolean isNeedUpdateAfterNewCommentPosted = false;
    private CommentsAdapter mCommentsAdapter;
    /**
     * Last appended page. onScroll reads its nextItems, and it stays null until a non-empty page
     * arrives.
     */
    private PlayerCommentsData playerCommentsData;
    /**
     * Value received from a comment separator tap, forwarded to NewsItemActivity under
     * "selected_comment_item_key".
     */
    private String selectedCommentItem;
    private static final int PLAYER_NEWS_FAILED = 105;
    /**
     * Static, so every instance of this class shares one list. loadPlayerNewsList clears it,
     * updateList refills it, and it is then passed to NewsItemActivity as a parcelable extra.
     */
    public static ArrayList<NewsItem> playerNewsList = new ArrayList<>();
    /**
     * Written by UpdateArray when a news list arrives and read by updateList after the handler
     * message, which moves the data onto the handler's thread.
     */
    private List<NewsItem> tempList = new ArrayList<>();
    /**
     * Message code for a news-list result; UpdateArray uses codes 2 to 5 for the three error kinds
     * and the profile result.
     */
    protected static final int MSGNEWFEEDITEMINFO = 1;
    /**
     * Values of predictions.predictionStatus handled by initPredictionBar; any other status only
     * colours the title orange.
     */
    private static final String LINE_OPEN = "open";
    private static final String LINE_CLOSED = "closed";
    private static final String LINE_POST_GAME = "post-game";

    private LinearLayout mLlPredictionBarMain, mLlPredictedValue, mLlPredictHigher, mLlPredictLower, mLlPredictionLowerCancel, mLlPredictionHigherCancel, mLlHigherLineClosed, mLlLowerLineClosed;
    private ImageView mIvPredictionHigher, mIvPredictionLower;
    private TextView mTvSubmitPrediction, mTvPredictionBarTitle, mTvPredictValue, mTvPredictionName, mTvPredictionHigherText, mTvPredictionLowerText, mTvPredictionStatus, mTvSubmitComment, mTvPredictionFinalGame;
    private EditText mEtPredictionBar;
    private ProgressBar mPbPredictionBar, mPbPlayerComments;
    private PlayerLineDatabaseAdapter mDbAdapter;
    private ListView mLvPlayerComments;
    private View mLvHeaderPlayerProfileData;
    private View mLvHeaderPredictionBar;

    /**
     * Either "up" or "down", set by predictHigher or predictLower. submitPrediction sends it and
     * onPredictionFailure uses it to decide which side to restore.
     */
    private String mPredictionType;
    /**
     * Holds the prediction bar views keyed by their field names, so
     * PredictionManager.predictHigher can change the bar without direct field access.
     */
    private HashMap<String, Object> mPredictionBarViews = new HashMap<>();

    /**
     * Keeps the two submit labels in step with whether the comment field holds text.
     */
    private TextWatcher commentInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With text, the status line is hidden and either the comment button appears or, when
            // a prediction is pending (submit prediction visible), that button is relabelled "with
            // comment". With empty text the label goes back and the comment button hides. For
            // example, typing "nice" after tapping higher relabels the prediction button and
            // leaves the comment button hidden.
            if (!mEtPredictionBar.getText().toString().isEmpty()) {
                mTvPredictionStatus.setVisibility(View.GONE);
                if (mTvSubmitPrediction.getVisibility() != View.VISIBLE) {
                    mTvSubmitComment.setVisibility(View.VISIBLE);
                } else {
                    mTvSubmitPrediction.setText(getString(R.string.submit_prediction_with_comment_tv_text));
                }
            } else {
                if (mTvSubmitPrediction.getVisibility() == View.VISIBLE) {
                    mTvSubmitPrediction.setText(getString(R.string.submit_prediction_tv_text));
                }
                mTvSubmitComment.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Inflates the fragment and the two list headers, binds views and wires listeners. The adapter
     * is attached later, in onCommentsPageLoaded. On older Android versions ListView needs header
     * views added before setAdapter, which this order satisfies.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_profile, null);
        mLvPlayerComments = (ListView) v.findViewById(R.id.lv_player_comments);
        mPbPlayerComments = (ProgressBar) v.findViewById(R.id.pb_player_comments);
        mLvHeaderPlayerProfileData = getActivity().getLayoutInflater().inflate(R.layout.lv_header_player_profile_data, null);
        mLvHeaderPredictionBar = getActivity().getLayoutInflater().inflate(R.layout.prediction_bar_layout, null);
        // Both headers are added with isSelectable false, so taps on them are not treated as list
        // item clicks; the profile header sits above the prediction bar.
        mLvPlayerComments.addHeaderView(mLvHeaderPlayerProfileData, "playerProfileData", false);
        mLvPlayerComments.addHeaderView(mLvHeaderPredictionBar, "predictionBar", false);

        posText = (TextView) v.findViewById(R.id.position_text);
        teamText = (TextView) v.findViewById(R.id.team_text);
        htWtText = (TextView) v.findViewById(R.id.height_weight_text);
        dateText = (TextView) v.findViewById(R.id.birth_date_text);
        uniText = (TextView) v.findViewById(R.id.college_text);
        expText = (TextView) v.findViewById(R.id.experience_text);
        playerImage = (ImageView) v.findViewById(R.id.player_image);
        btnStats = (Button) v.findViewById(R.id.btn_stats);
        mBtnPlayerNews = (Button) v.findViewById(R.id.btn_player_news);
        // The news button starts hidden, although setListeners still registers a click handler for
        // it.
        mBtnPlayerNews.setVisibility(View.GONE);

        // findPredictionBarViews must run first, because setListeners registers listeners on those
        // fields and initPredictionBarViewsMap stores their current references.
        findPredictionBarViews(mLvHeaderPredictionBar);
        setListeners(mLvHeaderPlayerProfileData);
        // Keeps the soft keyboard closed when the screen opens, even though the comment field is
        // on it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initPredictionBarViewsMap();
        return v;
    }

    /**
     * Runs after onCreateView, so playerImage already exists when setDefaultPlayerImage is called.
     * The database adapter opened here holds the locally recorded flagged comment ids.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDbAdapter = new PlayerLineDatabaseAdapter(getActivity());
        mDbAdapter.open();
        mSessionId = SharedPreference.getData(getActivity(), SharedPreference.SESSION_ID);
        setDefaultPlayerImage(SharedPreference.getData(getActivity(), "SPORT_ITEM"));
        // The comments adapter is created here but attached to the list only when the first page
        // arrives; its separator and flag taps come back to this fragment.
        mCommentsAdapter = new CommentsAdapter(getActivity(), imageLoader, getDisplayImageOptionsForComments());
        mCommentsAdapter.setmCommentSeparatorClickListener(this);
        mCommentsAdapter.setCommentFlagClickListener(this);
    }

    /**
     * Skips all view work if the fragment is no longer attached, since the task can finish after
     * the user has left. "up" means a higher prediction went through, so the lower side comes back
     * with its disabled icon and default text; "down" does the same for the higher side. Buttons
     * disabled by submitPrediction stay disabled.
     */
    @Override
    public void onPredictionRequestSucceed(String type, boolean withComment) {
        if (isAdded()) {
            isPredictionMade = true;
            mTvPredictionStatus.setTextColor(getResources().getColor(R.color.pl_bt_green));
            mTvPredictionStatus.setVisibility(View.VISIBLE);
            mTvSubmitPrediction.setVisibility(View.GONE);
            mPbPredictionBar.setVisibility(View.GONE);
            if (type.equals("up")) {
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
            // Only a prediction sent with a comment reloads the list, through
            // updateListWithNewComment.
            if (withComment) {
                mTvPredictionStatus.setText(getString(R.string.prediction_with_comment_submitted_text));
                updateListWithNewComment();
            } else {
                mTvPredictionStatus.setText(getString(R.string.prediction_submitted_text));
            }
        }
    }

    /**
     * Sets the refresh flag before requesting page 0, so onCommentsPageLoaded inserts just the top
     * comment rather than appending the page again. Clearing the field fires commentInputWatcher,
     * which hides the comment button. The list hides behind the spinner until the page arrives.
     */
    private void updateListWithNewComment() {
        ActivityUtils.hideKeyboard(getActivity());
        isNeedUpdateAfterNewCommentPosted = true;
        mEtPredictionBar.setText("");
        mLvPlayerComments.setVisibility(View.GONE);
        mPbPlayerComments.setVisibility(View.VISIBLE);
        loadNextCommentsPage(0);
    }

    /**
     * Undoes the lock from submitPrediction by enabling all four controls again. The side not
     * chosen is restored with its cancel control hidden, and the chosen side is reset to its
     * default icon and text. For mPredictionType "up", the lower button reappears and the higher
     * button reads the plain higher text again.
     */
    @Override
    public void onPredictionFailure(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        ActivityUtils.hideKeyboard(getActivity());
        mTvSubmitPrediction.setVisibility(View.GONE);
        mPbPredictionBar.setVisibility(View.GONE);
        mLlPredictHigher.setEnabled(true);
        mLlPredictLower.setEnabled(true);
        mLlPredictionHigherCancel.setEnabled(true);
        mLlPredictionLowerCancel.setEnabled(true);
        if (mPredictionType.equals("up")) {
            mLlPredictLower.setVisibility(View.VISIBLE);
            mLlPredictionLowerCancel.setVisibility(View.GONE);
            mTvPredictionHigherText.setText(getString(R.string.predict_higher_text));
            mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn);
        } else {
            mLlPredictHigher.setVisibility(View.VISIBLE);
            mLlPredictionHigherCancel.setVisibility(View.GONE);
            mTvPredictionLowerText.setText(getString(R.string.predict_lower_text));
            mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn);
        }
    }

    /**
     * Avatar options for comment rows: the same placeholder shows while loading, for an empty URI
     * and on failure, and images are cached in memory and on disk. Images are downsampled by
     * powers of two, drawn with a 67-pixel corner radius, and decoded as RGB_565, which uses two
     * bytes per pixel instead of four. The Handler is bound to the calling thread, which is the
     * main thread in onActivityCreated.
     */
    private DisplayImageOptions getDisplayImageOptionsForComments() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(67))
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Requests comments page mCurrentPage (0 on first load) for the loaded player and shows the
     * spinner, which onCommentsPageLoaded hides. It needs mUserProfile, which is why
     * setSelectedPlayerProfileItem calls it last.
     */
    private void loadPlayerCommentsList() {
        getActivity().getIntent().getExtras();
        playerCommentsTask = new PlayerCommentsTask(getActivity(), mUserProfile.data.playerId, null, String.valueOf(mCurrentPage), this);
        playerCommentsTask.execute();
        mPbPlayerComments.setVisibility(View.VISIBLE);
    }

    /**
     * Keys are spelled exactly as the field names, so a lookup in the map needs the same spelling.
     * The map stores the view references as they are when this runs, which is why onCreateView
     * calls it after findPredictionBarViews.
     */
    private void initPredictionBarViewsMap() {
        mPredictionBarViews.put("mEtPredictionBar", mEtPredictionBar);
        mPredictionBarViews.put("mTvSubmitPrediction", mTvSubmitPrediction);
        mPredictionBarViews.put("mTvSubmitComment", mTvSubmitComment);
        mPredictionBarViews.put("mLlPredictLower", mLlPredictLower);
        mPredictionBarViews.put("mLlPredictionLowerCancel", mLlPredictionLowerCancel);
        mPredictionBarViews.put("mLlPredictionHigherCancel", mLlPredictionHigherCancel);
        mPredictionBarViews.put("mLlPredictHigher", mLlPredictHigher);
        mPredictionBarViews.put("mLlPredictLower", mLlPredictLower);
        mPredictionBarViews.put("mTvPredictionHigherText", mTvPredictionHigherText);
        mPredictionBarViews.put("mTvPredictionLowerText", mTvPredictionLowerText);
        mPredictionBarViews.put("mIvPredictionHigher", mIvPredictionHigher);
        mPredictionBarViews.put("mIvPredictionLower", mIvPredictionLower);
    }

    /**
     * Every view here is looked up inside the prediction bar header passed in, not in the fragment
     * root.
     */
    private void findPredictionBarViews(View v) {
        mTvPredictionBarTitle = (TextView) v.findViewById(R.id.prediction_title_tv);
        mTvPredictValue = (TextView) v.findViewById(R.id.predict_value_tv);
        mTvPredictionName = (TextView) v.findViewById(R.id.prediction_name_tv);
        mTvSubmitPrediction = (TextView) v.findViewById(R.id.submit_prediction_tv);
        mLlPredictHigher = (LinearLayout) v.findViewById(R.id.prediction_bar_predict_higher_ll);
        mLlPredictLower = (LinearLayout) v.findViewById(R.id.prediction_bar_predict_lower_ll);
        mLlPredictionHigherCancel = (LinearLayout) v.findViewById(R.id.prediction_higher_cancel_ll);
        mLlPredictionLowerCancel = (LinearLayout) v.findViewById(R.id.prediction_lower_cancel_ll);
        mLlPredictedValue = (LinearLayout) v.findViewById(R.id.prediction_bar_predict_value_ll);
        mTvPredictionHigherText = (TextView) v.findViewById(R.id.prediction_bar_higher_tv);
        mTvPredictionLowerText = (TextView) v.findViewById(R.id.prediction_bar_lower_tv);
        mIvPredictionHigher = (ImageView) v.findViewById(R.id.prediction_bar_higher_iv);
        mIvPredictionLower = (ImageView) v.findViewById(R.id.prediction_bar_lower_iv);
        mLlPredictionBarMain = (LinearLayout) v.findViewById(R.id.prediction_bar_main_ll);
        mTvPredictionStatus = (TextView) v.findViewById(R.id.prediction_status_tv);
        mPbPredictionBar = (ProgressBar) v.findViewById(R.id.prediction_pb);
        mEtPredictionBar = (EditText) v.findViewById(R.id.et_prediction_bar);
        mTvSubmitComment = (TextView) v.findViewById(R.id.tv_submit_comment);
        mLlHigherLineClosed = (LinearLayout) v.findViewById(R.id.prediction_higher_line_closed_ll);
        mLlLowerLineClosed = (LinearLayout) v.findViewById(R.id.prediction_lower_line_closed_ll);
        mTvPredictionFinalGame = (TextView) v.findViewById(R.id.prediction_final_game_text_tv);
    }

    /**
     * Only the six link buttons are looked up in the given profile header. The other listeners go
     * on fields, so those fields must already be bound. The scroll listener here drives comment
     * paging.
     */
    private void setListeners(View v) {
        v.findViewById(R.id.btn_youtube).setOnClickListener(this);
        v.findViewById(R.id.btn_tweets).setOnClickListener(this);
        v.findViewById(R.id.btn_articles).setOnClickListener(this);
        v.findViewById(R.id.btn_wiki).setOnClickListener(this);
        v.findViewById(R.id.btn_blogs).setOnClickListener(this);
        v.findViewById(R.id.btn_stats).setOnClickListener(this);
        mBtnPlayerNews.setOnClickListener(this);
        mLlPredictHigher.setOnClickListener(this);
        mLlPredictLower.setOnClickListener(this);
        mTvSubmitPrediction.setOnClickListener(this);
        mTvSubmitComment.setOnClickListener(this);
        mLlPredictionHigherCancel.setOnClickListener(this);
        mLlPredictionLowerCancel.setOnClickListener(this);
        mEtPredictionBar.addTextChangedListener(commentInputWatcher);
        mLvPlayerComments.setOnScrollListener(this);
    }

    /**
     * With no extras, ID stays "0" and the title is left unchanged; a missing key makes getString
     * return null, which the title check allows for. The static allreadyRunning flag skips the
     * request, and the progress dialog, while another PlayerLineInfoThread is running.
     * viewUpdateHandler hides the dialog on whatever message comes back.
     */
    private void loadPlayerProfileItem(Bundle extras) {
        String ID = "0";
        String Label = "";
        if (extras != null) {
            ID = extras.getString("SELECTED_PLAYER_ITEM");
            Label = extras.getString("SELECTED_PLAYER_NAME");
        }
        if (Label != null && !Label.equals("")) {
            getActivity().setTitle(Label);
        }
        if (!PlayerLineInfoThread.allreadyRunning) {
            showProgressDialog("", getString(R.string.loading_profile_item_msg));
            FlurryHelper.logFlurryEvent("PlayerProfile", "playerProfile", null);

            // 14 requests the player profile
            playerlineinfothread = new PlayerLineInfoThread(this, 14, ID);
            playerlineinfothread.start();
        }
    }

    /**
     * Maps the stored sport code to a placeholder drawable; any other code leaves resId at 0.
     * sportType must not be null, because a switch on a null String throws NullPointerException.
     */
    private void setDefaultPlayerImage(String sportType) {
        int resId = 0;
        switch (sportType) {
            case "NFL":
                resId = R.drawable.unknown_player_nfl;
                break;
            case "MLB":
                resId = R.drawable.unknown_player_mlb;
                break;
            case "NBA":
                resId = R.drawable.unknown_player_nba;
                break;
            case "NHL":
                resId = R.drawable.unknown_player_nhl;
                break;
        }

        playerImage.setImageResource(resId);
    }

    /**
     * Receives results for both the profile and the news requests and passes them on as a Message.
     * All view work then happens in viewUpdateHandler on the thread that created the fragment.
     * Codes: 2 for no connection, 3 for server error with the text in obj, 4 for timeout, 1 for a
     * news list and 5 for a profile.
     */
    @Override
    public void UpdateArray(Object FeedObject, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage) {

        Message message = new Message();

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
                // The result kind is told apart by type alone: an ArrayList is taken as news
                // items, and anything else is cast to UserProfile, which throws ClassCastException
                // if it is not one.
                if (FeedObject instanceof ArrayList) {
                    message.what = MSGNEWFEEDITEMINFO;
                    tempList = (List<NewsItem>) FeedObject;
                } else {
                    message.what = 5;
                    mUserProfile = (UserProfile) FeedObject;
                }
                break;
        }
        viewUpdateHandler.sendMessage(message);
    }

    /**
     * pageNo must be set before start(). Clearing the static list after start() still comes before
     * the refill, because updateList runs from a handler message that cannot be handled until this
     * method returns on the same thread. onResume shows the list again after NewsItemActivity
     * closes.
     */
    private void loadPlayerNewsList(String pageNumber) {
        if (!PlayerLineInfoThread.allreadyRunning) {
            // 6 requests the player news
            playerLineInfoThread = new PlayerLineInfoThread(this, 6, mUserProfile.data.playerId);
            playerLineInfoThread.pageNo = pageNumber;
            playerLineInfoThread.start();
            playerNewsList.clear();
            mLvPlayerComments.setVisibility(View.GONE);
            mPbPlayerComments.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Hides the progress dialog for every message, even after detach. Everything else runs only
     * while the fragment is attached, because it uses resources and the fragment manager.
     */
    private Handler viewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            if (isAdded()) {
                switch (msg.what) {
                    case MSGNEWFEEDITEMINFO:
                        updateList();
                        break;
                    case 2:
                        showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
                        break;
                    case 3:
                        // A server error without text falls back to the generic server error
                        // string.
                        showNetworkErrorDialog(msg.obj != null ? msg.obj.toString() : getString(R.string.server_error_message));
                        break;
                    case 4:
                        showNetworkErrorDialog(getString(R.string.retry_data_load));
                        break;
                    case 5:
                        setSelectedPlayerProfileItem();
                        break;
                }
            }
        }
    };

    /**
     * Appends the fetched items to the static list and opens NewsItemActivity at index 0 only when
     * the list is not empty. FROM_ACTIVITY is read from the host activity's intent extras, which
     * must be non-null; Bundle.getInt gives 0 for a missing key.
     */
    private void updateList() {
        Log.d(TAG, "updateList");
        for (NewsItem Feed : tempList) {
            playerNewsList.add(Feed);
        }

        if (playerNewsList != null && !playerNewsList.isEmpty()) {
            Intent i = new Intent(getActivity(), NewsItemActivity.class);
            i.putExtra("FROM_ACTIVITY", getActivity().getIntent().getExtras().getInt("FROM_ACTIVITY"));
            i.putExtra("NEWS_ITEM_INDEX", 0);
            i.putExtra("EXTRA_NEWS_FOR", 3);
            i.putExtra("EXTRA_PAGE_NUMBER", 0);
            i.putExtra("selected_comment_item_key", selectedCommentItem);
            i.putExtra("EXTRA_PLAYER_ID", mUserProfile.data.playerId);
            i.putParcelableArrayListExtra("LOADED_NEWS_ITEMS", playerNewsList);
            startActivity(i);
        }
    }

    /**
     * The dialog reports its buttons back through onRetryClicked and onSendFeedbackClicked.
     */
    private void showNetworkErrorDialog(String msgServerError) {
        NetworkErrorDialog dialog = NetworkErrorDialog.newInstance(this, msgServerError);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Runs only while attached and after a profile has arrived. The college field is parsed as
     * HTML. The experience line joins two fields, so experience "5" and sport "NFL" give "5 Years
     * in NFL". The image URL is stored as a tag whenever it is non-empty, but it is loaded only
     * when it is not the literal string "false".
     */
    private void setSelectedPlayerProfileItem() {

        if (isAdded() && mUserProfile != null) {
            posText.setText(mUserProfile.data.position + " - " + mUserProfile.data.jerseyNum);
            teamText.setText(mUserProfile.data.team);
            htWtText.setText(mUserProfile.data.htwt);
            dateText.setText(mUserProfile.data.birthDate);
            if (mUserProfile.data.college != null)
                uniText.setText(Html.fromHtml(mUserProfile.data.college));
            expText.setText(mUserProfile.data.experience + " Years in " + mUserProfile.data.sport);


            if (mUserProfile.data.imageUrl != null && mUserProfile.data.imageUrl.length() > 0) {
                playerImage.setTag(mUserProfile.data.imageUrl);
                if (mUserProfile.data.imageUrl != null && !mUserProfile.data.imageUrl.equals("false"))
                    imageLoader.displayImage(mUserProfile.data.imageUrl, playerImage, options);
            }

            // An empty stats URL greys the button. Padding and drawable padding are saved first
            // and restored afterwards, because setting a background drawable can replace a view's
            // padding with the drawable's own.
            if (mUserProfile.data.statsUrl == null || mUserProfile.data.statsUrl.equals("")) {
                int pL = btnStats.getPaddingLeft();
                int pT = btnStats.getPaddingTop();
                int pR = btnStats.getPaddingRight();
                int pB = btnStats.getPaddingBottom();
                int dP = btnStats.getCompoundDrawablePadding();

                btnStats.setBackgroundResource(R.drawable.btn_grey);
                btnStats.setPadding(pL, pT, pR, pB);
                btnStats.setCompoundDrawablePadding(dP);
            }
            // Rebuilds the options menu now that a profile is loaded.
            getActivity().supportInvalidateOptionsMenu();

            // A NullPointerException from missing nested prediction data is treated as "no
            // prediction": the title hides and comments may be posted without predicting.
            // statistics itself is read outside the try.
            if (mUserProfile.data.statistics.predictions != null) {
                try {
                    initPredictionBar(mUserProfile.data.statistics.predictions);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    isPredictionAvailable = false;
                    mTvPredictionBarTitle.setVisibility(View.GONE);
                }
            }

            // The comments request comes last because it needs playerId from the profile just
            // loaded.
            loadPlayerCommentsList();
        }
    }

    /**
     * All clicks from both headers arrive here. A higher or lower tap after an earlier prediction
     * first shows the warning text and then still goes ahead with the new choice. Submitting a
     * prediction requires login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_youtube:
                handleYoutube();
                break;
            case R.id.btn_tweets:
                handleTwitter();
                break;
            case R.id.btn_articles:
                handleArticles();
                break;
            case R.id.btn_wiki:
                handleBio();
                break;
            case R.id.btn_blogs:
                handleBlogs();
                break;
            case R.id.btn_stats:
                handleStats();
                break;
            case R.id.btn_player_news:
                handlePlayerNews();
                break;
            case R.id.prediction_bar_predict_higher_ll:
                if (isPredictionMade) {
                    showWarningIfPredictionAlreadyMade();
                }
                predictHigher();
                break;
            case R.id.prediction_higher_cancel_ll:
                cancelPrediction(false);
                break;
            case R.id.prediction_bar_predict_lower_ll:
                if (isPredictionMade) {
                    showWarningIfPredictionAlreadyMade();
                }
                predictLower();
                break;
            case R.id.prediction_lower_cancel_ll:
                cancelPrediction(true);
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
        }
    }

    /**
     * Blank input, such as "   ", trims to an empty string and does nothing. While a line accepts
     * predictions, a comment is sent only once a prediction exists; otherwise a toast explains
     * why. When predictions are unavailable, the comment is posted directly. The outcome arrives
     * in onCommentPosterSuccessfully or onCommentPostingError.
     */
    private void handlePostComment() {
        String comment = mEtPredictionBar.getText().toString();
        comment = comment.trim();

        if (comment.length() > 0) {
            if (checkLogin()) {
                PostCommentTask postCommentTask = new PostCommentTask(getActivity(), mUserProfile.data.playerId, this, this);
                if (isPredictionAvailable) {
                    if (isPredictionMade) {
                        postCommentTask.execute(comment);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.make_prediction_to_submit_comment), Toast.LENGTH_LONG).show();
                    }
                } else {
                    postCommentTask.execute(comment);
                }
            } else {
                showToast(getString(R.string.needs_login));
            }
        }
    }

    /**
     * Stops the profile thread and cancels the prediction task with interruption allowed. The news
     * thread and the comment and flag tasks are not touched here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playerlineinfothread != null && playerlineinfothread.isAlive() && !playerlineinfothread.isInterrupted()) {
            playerlineinfothread.interrupt();
        }
        if (predictLineForPlayerTask != null && !predictLineForPlayerTask.isCancelled()) {
            predictLineForPlayerTask.cancel(true);
        }
    }

    private void showWarningIfPredictionAlreadyMade() {
        // Requires lastMemberPrediction to be non-null. Any direction other than "higher" is worded
        // as lower.
        String prevPredictionValue = mUserProfile.data.statistics.predictions.predictionLines.lastMemberPrediction.value;
        String prevPredictionDirection = mUserProfile.data.statistics.predictions.predictionLines.lastMemberPrediction.direction;
        // With direction "higher" and value "22.5", the suffix becomes a space, the higher-than
        // text, a space, and "22.5".
        StringBuilder lowerHigherMessageBuilder = new StringBuilder();
        if (prevPredictionDirection.equals(PREDICTION_DIRECTION_HIGHER)) {
            lowerHigherMessageBuilder.append(" ").append(getString(R.string.higher_then_text)).append(" ").append(prevPredictionValue);
        } else {
            lowerHigherMessageBuilder.append(" ").append(getString(R.string.lower_then_text)).append(" ").append(prevPredictionValue);
        }
        Spannable lowerHigherThanMessageSpannable = new SpannableString(lowerHigherMessageBuilder.toString());
        // The span covers the whole suffix, so the appended part shows in white while setTextColor
        // makes the leading status text orange.
        lowerHigherThanMessageSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, lowerHigherThanMessageSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvPredictionStatus.setVisibility(View.VISIBLE);
        mTvPredictionStatus.setTextColor(getResources().getColor(R.color.orange));
        mTvPredictionStatus.setText(getString(R.string.submitting_prediction_cancel_prev_text));
        mTvPredictionStatus.append(lowerHigherThanMessageSpannable);
    }

    /**
     * The view changes for a higher pick are done by PredictionManager through
     * mPredictionBarViews; mPredictionType is set first so submitPrediction sends "up".
     */
    private void predictHigher() {
        mPredictionType = "up";
        PredictionManager.getInstance().predictHigher(getActivity(), mPredictionBarViews);
    }

    /**
     * The lower pick makes its view changes inline: the higher button hides and the higher-side
     * cancel control appears, and clicking it calls cancelPrediction(false). If a comment is
     * already typed, the label switches to the with-comment text, matching commentInputWatcher.
     */
    private void predictLower() {
        mTvSubmitComment.setVisibility(View.GONE);
        mPredictionType = "down";
        mLlPredictHigher.setVisibility(View.GONE);
        if (!mEtPredictionBar.getText().toString().isEmpty()) {
            mTvSubmitPrediction.setText(getString(R.string.submit_prediction_with_comment_tv_text));
        }
        mTvSubmitPrediction.setVisibility(View.VISIBLE);
        mLlPredictionHigherCancel.setVisibility(View.VISIBLE);
        mTvPredictionLowerText.setText(getString(R.string.predicted_lower_text));
        mIvPredictionLower.setImageResource(R.drawable.predicted_lower_icon_crop);
    }

    /**
     * An empty comment is sent as null. The sport code is read from preferences and lowercased, so
     * it must exist. The value sent is whatever mTvPredictValue shows. All four bar controls stay
     * disabled until onPredictionRequestSucceed or onPredictionFailure runs; this fragment is
     * passed as both listeners.
     */
    private void submitPrediction() {
        String s = !mEtPredictionBar.getText().toString().isEmpty() ? mEtPredictionBar.getText().toString() : null;
        String sportName = SharedPreference.getData(getActivity(), "SPORT_ITEM").toLowerCase();
        mTvPredictionStatus.setVisibility(View.GONE);
        mTvSubmitPrediction.setVisibility(View.GONE);
        mPbPredictionBar.setVisibility(View.VISIBLE);
        mLlPredictHigher.setEnabled(false);
        mLlPredictLower.setEnabled(false);
        mLlPredictionHigherCancel.setEnabled(false);
        mLlPredictionLowerCancel.setEnabled(false);
        predictLineForPlayerTask = new PredictLineForPlayerTask(getActivity(), mUserProfile.data.statistics.predictions.predictionLines.typeId, mPredictionType, sportName, mUserProfile.data.playerId, null, mTvPredictValue.getText().toString(), s, this, this);
        predictLineForPlayerTask.execute();
    }

    /**
     * The flag names the side whose pick is undone. true resets the higher side and brings back
     * the lower button; false resets the lower side and brings back the higher button. The status
     * line hides in both cases.
     */
    private void cancelPrediction(boolean higher) {
        mTvPredictionStatus.setVisibility(View.GONE);
        if (higher) {
            mTvSubmitPrediction.setVisibility(View.GONE);
            mLlPredictLower.setVisibility(View.VISIBLE);
            mLlPredictionLowerCancel.setVisibility(View.GONE);
            mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn);
            mTvPredictionHigherText.setText(getString(R.string.predict_higher_text));

        } else {
            mLlPredictLower.setVisibility(View.VISIBLE);
            mTvSubmitPrediction.setVisibility(View.GONE);
            mLlPredictionLowerCancel.setVisibility(View.GONE);
            mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn);
            mTvPredictionLowerText.setText(getString(R.string.predict_lower_text));

            mLlPredictHigher.setVisibility(View.VISIBLE);
            mTvSubmitPrediction.setVisibility(View.GONE);
            mLlPredictionHigherCancel.setVisibility(View.GONE);
            mTvPredictionLowerText.setText(getString(R.string.predict_lower_text));
            mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn);
        }
    }

    /**
     * Does nothing until a profile with a video URL is loaded and the fragment is attached. The
     * URL opens through ACTION_VIEW in whichever app handles it.
     */
    private void handleYoutube() {
        if (mUserProfile != null && mUserProfile.data.youtubeUrl != null && isAdded()) {
            FlurryHelper.logFlurryEvent("PlayerVideos", null, "btnPlayerVideos");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUserProfile.data.youtubeUrl));
            startActivity(browserIntent);
        }
    }

    /**
     * Same pattern as the other link buttons: analytics event, then BrowserActivity with an action
     * code and the URL; a missing profile or URL makes the tap do nothing.
     */
    private void handleBio() {
        if (mUserProfile != null && mUserProfile.data.wikipediaBiography != null && isAdded()) {
            FlurryHelper.logFlurryEvent("PlayerBio", null, "btnPlayerBio");
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("SELECTED_ACTION", 8);
            intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.wikipediaBiography);
            startActivity(intent);
        }
    }

    private void handleArticles() {
        if (mUserProfile != null && mUserProfile.data.googleNews != null && isAdded()) {
            FlurryHelper.logFlurryEvent("RecentArticles", null, "btnRecentArticles");
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("SELECTED_ACTION", 10);
            intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.googleNews);
            startActivity(intent);
        }
    }

    private void handleTwitter() {
        if (mUserProfile != null && mUserProfile.data.twitter != null && isAdded()) {
            FlurryHelper.logFlurryEvent("Tweets", null, "btnTweets");
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, BrowserActivity.class);
                intent.putExtra("SELECTED_ACTION", 11);
                intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.twitter);
                startActivity(intent);
            }
        }
    }

    private void handleBlogs() {
        if (mUserProfile != null && mUserProfile.data.blog != null && isAdded()) {
            FlurryHelper.logFlurryEvent("Blogs", null, "btnBlogs");
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("SELECTED_ACTION", 12);
            intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.blog);
            startActivity(intent);
        }
    }

    /**
     * Only a null URL is filtered by the outer check. An empty one logs the event and then shows
     * the not-available toast, matching the grey button set in setSelectedPlayerProfileItem.
     */
    private void handleStats() {
        if (mUserProfile != null && mUserProfile.data.statsUrl != null && isAdded()) {

            FlurryHelper.logFlurryEvent("WeeklyStats (Offense Only)", null, "btnWeeklyStats");
            if (mUserProfile.data.statsUrl != null && !mUserProfile.data.statsUrl.equals("")) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("SELECTED_ACTION", 19);
                intent.putExtra("SELECTED_FEED_URL", mUserProfile.data.statsUrl);
                startActivity(intent);

            } else {
                showToast(getString(R.string.stats_link_na));
            }

        }
    }

    /**
     * Reads mUserProfile without a null check, so it needs a loaded profile.
     */
    private void handlePlayerNews() {
        Intent intent = new Intent(getActivity(), PlayerNewsActivity.class);
        intent.putExtra("player_id", mUserProfile.data.playerId);
        startActivity(intent);
    }

    /**
     * Reloads the profile every time the fragment becomes visible. Any exception, for example from
     * a null activity, is logged and dropped.
     */
    @Override
    public void onFragmentVisible() {
        try {
            loadPlayerProfileItem(getActivity().getIntent().getExtras());
        } catch (Exception ex) {
            LogManager.e(TAG, "## --> " + ex);
        }
    }

    /**
     * Sets up the bar for three line statuses. For an open line, a previous prediction at the same
     * value locks both buttons and marks the chosen side. A previous prediction at a different
     * value only relabels that side, leaving the buttons usable. Every other status marks
     * predictions unavailable.
     */
    private void initPredictionBar(Predictions predictions) {
        // A null title also counts as non-empty here, because "".equals(null) is false.
        if (!"".equals(predictions.predictionTitle))
            mTvPredictionBarTitle.setVisibility(View.VISIBLE);
        if (predictions.predictionStatus.equals(LINE_OPEN)) {
            mCurrentPredictionValue = predictions.predictionLines.predicted;
            if (predictions.predictionLines.lastMemberPrediction != null) {
                isPredictionMade = true;
                // Example: the line is "24.5" and the last prediction was "24.5" higher, so both
                // buttons disable and the higher side reads the predicted-higher text plus "24.5".
                // A last prediction of "22.5" would only change the label.
                if (predictions.predictionLines.predicted.equals(predictions.predictionLines.lastMemberPrediction.value)) {
                    mLlPredictHigher.setEnabled(false);
                    mLlPredictLower.setEnabled(false);
                    if (predictions.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
                        mLlPredictionLowerCancel.setVisibility(View.GONE);
                        mLlPredictLower.setVisibility(View.VISIBLE);
                        mIvPredictionHigher.setImageResource(R.drawable.predicted_higher_icon);
                        mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn_disabled);
                        mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " + predictions.predictionLines.lastMemberPrediction.value);
                    } else if (predictions.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_LOWER)) {
                        mLlPredictionHigherCancel.setVisibility(View.GONE);
                        mLlPredictHigher.setVisibility(View.VISIBLE);
                        mIvPredictionLower.setImageResource(R.drawable.predicted_lower_icon);
                        mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn_disabled);
                        mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " + predictions.predictionLines.lastMemberPrediction.value);
                    }
                } else {
                    if (predictions.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
                        mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " " + predictions.predictionLines.lastMemberPrediction.value);
                    } else {
                        mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " " + predictions.predictionLines.lastMemberPrediction.value);
                    }
                }
                Log.d(TAG, "last_member_prediction value: " + predictions.predictionLines.lastMemberPrediction.value);
            }
            mTvPredictValue.setText(predictions.predictionLines.predicted);
            mTvPredictionName.setText(predictions.predictionLines.name);
            mLlPredictionBarMain.setVisibility(View.VISIBLE);
            // A line that parses to zero, such as "0" or "0.0", disables the lower button and
            // shows its disabled icon. Text that is not a number makes parseDouble throw
            // NumberFormatException.
            if (Double.parseDouble(predictions.predictionLines.predicted) == 0) {
                if (mLlPredictLower.isEnabled()) {
                    mLlPredictLower.setEnabled(false);
                }
                mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn_disabled);
            }
        } else {
            if (predictions.predictionStatus.equals(LINE_CLOSED)) {
                mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.white));
                mTvPredictValue.setText(predictions.predictionLines.predicted);
                mTvPredictionName.setText(predictions.predictionLines.name);
                mLlPredictionBarMain.setVisibility(View.VISIBLE);
                mLlPredictedValue.setVisibility(View.VISIBLE);
                mLlPredictionLowerCancel.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps both buttons' space in the layout, so the shown
                // value stays where it was.
                mLlPredictLower.setVisibility(View.INVISIBLE);
                mLlPredictionHigherCancel.setVisibility(View.GONE);
                mLlPredictHigher.setVisibility(View.INVISIBLE);
            } else if (predictions.predictionStatus.equals(LINE_POST_GAME)) {
                mLlPredictHigher.setEnabled(false);
                mLlPredictLower.setEnabled(false);
                mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.white));
                mTvPredictValue.setText(predictions.predictionLines.predicted);
                mTvPredictionName.setText(predictions.predictionLines.name);
                mLlPredictionBarMain.setVisibility(View.VISIBLE);
                // After the game with no member prediction, both buttons are replaced by their
                // line-closed views.
                if (predictions.predictionLines.lastMemberPrediction == null) {
                    mLlPredictLower.setVisibility(View.GONE);
                    mLlLowerLineClosed.setVisibility(View.VISIBLE);

                    mLlPredictHigher.setVisibility(View.GONE);
                    mLlHigherLineClosed.setVisibility(View.VISIBLE);
                } else {
                    mLlPredictHigher.setEnabled(false);
                    mLlPredictLower.setEnabled(false);
                    // Post-game data uses "more" for a higher pick, so any other direction is
                    // handled as lower. Utils.isPredictionValueAccurate compares the actual result
                    // with the member's value in that direction to choose the correct or incorrect
                    // icons and text.
                    boolean predictHigher = "more".equals(predictions.predictionLines.lastMemberPrediction.direction) ? true : false;
                    if (Utils.isPredictionValueAccurate(predictions.predictionLines.actual, predictions.predictionLines.lastMemberPrediction.value, predictHigher)) {
                        if ("more".equals(predictions.predictionLines.lastMemberPrediction.direction)) {
                            mLlPredictionLowerCancel.setVisibility(View.GONE);
                            mLlPredictLower.setVisibility(View.GONE);
                            mLlLowerLineClosed.setVisibility(View.VISIBLE);
                            mIvPredictionHigher.setImageResource(R.drawable.predicted_higher_icon);
                            mTvPredictionHigherText.setText(getString(R.string.predicted_higher_correctly) + " " + predictions.predictionLines.lastMemberPrediction.value);
                        } else {
                            mLlPredictionHigherCancel.setVisibility(View.GONE);
                            mLlPredictHigher.setVisibility(View.GONE);
                            mLlHigherLineClosed.setVisibility(View.VISIBLE);
                            mIvPredictionLower.setImageResource(R.drawable.predicted_lower_icon);
                            mTvPredictionLowerText.setText(getString(R.string.predicted_lower_correctly) + " " + predictions.predictionLines.lastMemberPrediction.value);
                        }
                    } else {
                        if ("more".equals(predictions.predictionLines.lastMemberPrediction.direction)) {
                            mLlPredictionLowerCancel.setVisibility(View.GONE);
                            mLlPredictLower.setVisibility(View.GONE);
                            mLlLowerLineClosed.setVisibility(View.VISIBLE);
                            mIvPredictionHigher.setImageResource(R.drawable.prediction_more_gray_icon);
                            mTvPredictionHigherText.setText(getString(R.string.predicted_higher_incorrectly) + " " + predictions.predictionLines.lastMemberPrediction.value);
                        } else {
                            mLlPredictionHigherCancel.setVisibility(View.GONE);
                            mLlPredictHigher.setVisibility(View.GONE);
                            mLlHigherLineClosed.setVisibility(View.VISIBLE);
                            mIvPredictionLower.setImageResource(R.drawable.prediction_less_gray_icon);
                            mTvPredictionLowerText.setText(getString(R.string.predicted_lower_incorrectly) + " " + predictions.predictionLines.lastMemberPrediction.value);
                        }
                    }
                }
                mTvPredictionFinalGame.setVisibility(View.VISIBLE);
                mTvPredictionFinalGame.setTextColor(getResources().getColor(R.color.orange));
                // Builds the final-game line as the label, the line name, ": ", and then the
                // actual value in white on orange text.
                String finalGame = getString(R.string.final_game) + " ";
                String offenderName = predictions.predictionLines.name;
                Spannable scoredValueSpannable = new SpannableString(predictions.predictionLines.actual);
                scoredValueSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, scoredValueSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvPredictionFinalGame.setText(finalGame + offenderName + ": ");
                mTvPredictionFinalGame.append(scoredValueSpannable);
            } else {
                mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.orange));
            }
            isPredictionAvailable = false;
            mTvPredictionBarTitle.setText(predictions.predictionTitle);
        }
        // Runs for every status: any position without the letter "D", such as "QB", always shows
        // the title. A position like "DE" keeps whatever visibility was set above.
        if (!mUserProfile.data.position.contains("D")) {
            mTvPredictionBarTitle.setVisibility(View.VISIBLE);
            mTvPredictionBarTitle.setText(predictions.predictionTitle);
        }
    }

    /**
     * Clears the field and hides the comment button. It does not reload the list; only a
     * prediction sent with a comment reloads page 0.
     */
    @Override
    public void onCommentPosterSuccessfully() {
        Toast.makeText(getActivity(), "Your comment was posted successfully!", Toast.LENGTH_LONG).show();
        mEtPredictionBar.setText("");
        mTvSubmitComment.setVisibility(View.GONE);
        ActivityUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onCommentPostingError() {
        Toast.makeText(getActivity(), "Something went wrong. Comment have not posted", Toast.LENGTH_LONG).show();
    }

    /**
     * Always shows the list again and clears isLoading. A non-empty page either inserts its first
     * comment at the top (refresh mode) or is grouped, appended and advances mCurrentPage. A null
     * or empty page sets isLastPage. The adapter is attached on the first callback. A
     * NullPointerException from missing data or a missing profile is printed and ignored.
     */
    @Override
    public void onCommentsPageLoaded(final PlayerComments playerComments) {
        mLvPlayerComments.setVisibility(View.VISIBLE);
        mPbPlayerComments.setVisibility(View.GONE);
        isLoading = false;
        try {
            if (playerComments.playerCommentsData != null && playerComments.playerCommentsData.comments.size() > 0) {
                mCommentsAdapter.setPlayerId(mUserProfile.data.playerId);
                if (isNeedUpdateAfterNewCommentPosted) {
                    // Marked as not a separator, so the new comment goes in as a plain row above
                    // the existing ones without a section header.
                    playerComments.playerCommentsData.comments.get(0).isSeparator = false;
                    // The insert is posted to the list's queue, and the refresh flag is cleared
                    // right away so the next page load appends normally.
                    mLvPlayerComments.post(new Runnable() {
                        @Override
                        public void run() {
                            mCommentsAdapter.addItemOnTopOfList(playerComments.playerCommentsData.comments.get(0));
                            mLvPlayerComments.setSelectionAfterHeaderView();
                        }
                    });
                    isNeedUpdateAfterNewCommentPosted = false;
                } else {
                    comments = playerComments.playerCommentsData.comments;
                    playerCommentsData = playerComments.playerCommentsData;
                    initCommentsList(playerComments.playerCommentsData.comments);
                    mCurrentPage++;
                }
            } else {
                isLastPage = true;
            }
            if (mLvPlayerComments.getAdapter() == null) {
                mLvPlayerComments.setAdapter(mCommentsAdapter);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new task for each call, since a task instance runs once. Page 0 is used for the
     * refresh after posting, and mCurrentPage for scroll paging.
     */
    private void loadNextCommentsPage(int currentPage) {
        PlayerCommentsTask commentsTask = new PlayerCommentsTask(getActivity(), mUserProfile.data.playerId, null, String.valueOf(currentPage), this);
        commentsTask.execute();
    }

    /**
     * Groups one page for the adapter. First come the comments on the shown player, with no
     * header. Then each other newsItemId follows in order of first appearance, as a section header
     * plus all its comments, with "0" marked general. Example with player id P and ids [P, 7, 0,
     * 7, P, 0]: P, P, header 7, 7, 7, header 0, 0, 0. The list holds the same CommentItem objects,
     * so the added flags are set on the page's items.
     */
    private void initCommentsList(ArrayList<CommentItem> comments) {
        ArrayList<CommentItem> items = new ArrayList<>();
        for (CommentItem item : comments) {
            //mark every item as not yet added
            item.added = false;
            items.add(item);
        }

        //add first comments for current player with ID settled to ID of shown player
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).newsItemId.equals(mUserProfile.data.playerId)) {
                items.get(i).setGeneralComment(false);
                mCommentsAdapter.addItem(items.get(i));
                items.get(i).added = true;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            String selNewsId = items.get(i).newsItemId;
            // "0" marks a general comment. The inner pass adds every following "0" item not yet
            // added, so all general comments share one section header.
            if (items.get(i).newsItemId.equals("0")) {
                //set first general comment
                items.get(i).setGeneralComment(true);
                if (!items.get(i).added) {
                    mCommentsAdapter.addSectionHeaderItem(items.get(i));
                    mCommentsAdapter.addItem(items.get(i));
                    items.get(i).added = true;
                }
                //we need to add all next items with "0" if we have not yet added them
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).newsItemId.equals("0") && !items.get(j).added) {
                        if (j > i) {
                            mCommentsAdapter.addItem(items.get(j));
                            items.get(j).added = true;
                            items.get(j).setGeneralComment(true);
                        }
                    }
                }

            } else {
                //if we have not yet added this newsID then add it!
                if (!items.get(i).added) {
                    mCommentsAdapter.addSectionHeaderItem(items.get(i));
                    mCommentsAdapter.addItem(items.get(i));
                    items.get(i).added = true;
                }
                //we need to add all next items with following newID if we have not yet added them
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).newsItemId.equals(selNewsId) && !items.get(j).added) {
                        mCommentsAdapter.addItem(items.get(j));
                        items.get(j).added = true;
                    }
                }
            }
        }

        // One notify after the whole page has been added, rather than after each item.
        mCommentsAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the list after returning from another activity, hiding the spinner even if a
     * comments page is still loading.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPbPlayerComments.setVisibility(View.GONE);
        mLvPlayerComments.setVisibility(View.VISIBLE);
    }

    /**
     * A comment already in the local flagged table is unflagged, and any other comment is flagged.
     * The table changes only when the server result arrives in onCommentFlaggedUnflagged.
     */
    @Override
    public void onCommentFlagClicked(String commentId) {
        if (checkLogin()) {
            boolean flagComment = true;
            if (mDbAdapter.isFlaggedCommentExist(commentId)) {
                flagComment = false;
            }
            flagUnflagComment(commentId, flagComment);
        } else {
            showToast(getString(R.string.needs_login));
        }
    }

    /**
     * Stores the tapped separator's value for updateList, then asks for news page "0"; a non-empty
     * result opens NewsItemActivity.
     */
    @Override
    public void onCommentSeparatorClicked(String selectedCommentItem) {
        this.selectedCommentItem = selectedCommentItem;
        Log.d(TAG, "mCurrentPage: " + mCurrentPage);
        loadPlayerNewsList("0");
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Retries the profile load with the host intent's extras, the same as onFragmentVisible.
     */
    @Override
    public void onRetryClicked() {
        loadPlayerProfileItem(getActivity().getIntent().getExtras());
    }

    @Override
    public void onSendFeedbackClicked() {
        baseCallbacks.onSendFeedback();
    }

    /**
     * The end of the list is reached when firstVisibleItem plus visibleItemCount reaches
     * totalItemCount, which counts both headers. For example, 8 + 5 >= 13 loads the next page when
     * total is 13. A nextItems of "0" stops paging. Before any non-empty page, playerCommentsData
     * is null and the resulting NullPointerException is caught.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            if (mLvPlayerComments.getAdapter() != null && mLvPlayerComments.getAdapter().getCount() != 0) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading && !isLastPage) {
                    if (!"0".equals(playerCommentsData.nextItems.trim())) {
                        isLoading = true;
                        mPbPlayerComments.setVisibility(View.VISIBLE);
                        loadNextCommentsPage(mCurrentPage);
                    }
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The task reports back to onCommentFlaggedUnflagged with the result and comment id.
     */
    private void flagUnflagComment(String commentId, boolean flagComment) {
        FlagUnglagCommentTask flagUnglagCommentTask = new FlagUnglagCommentTask(getActivity(), commentId, flagComment, this);
        flagUnglagCommentTask.execute();
    }

    /**
     * Mirrors the server result in the local flagged table, then notifies the adapter so the rows
     * are redrawn.
     */
    @Override
    public void onCommentFlaggedUnflagged(boolean flagged, String commentId) {
        if (flagged) {
            mDbAdapter.addFlaggedComment(commentId);
        } else {
            mDbAdapter.removeFlaggedComment(commentId);
        }
        mCommentsAdapter.notifyDataSetChanged();
    }
}

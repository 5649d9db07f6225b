/*
 * Shows one news item as the header rows of a comments list, with a prediction bar for the item's
 * player line and pages of comments below it. Lifecycle order matters: onCreateView finds views
 * and adds the three header rows, onActivityCreated opens the database adapter and builds the
 * comments adapter, and onResume starts NewsWithCommentsTask and a comments page, whose results
 * fill the header and the adapter. Prediction, comment, flag and follow requests run as tasks that
 * report back through listener methods or through viewUpdateHandler message codes. mRequestType
 * records the latest request kind so the network error dialog's retry can replay it.
 */
package com.teldavia.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.activity.BrowserActivity;
import com.teldavia.android.activity.IPlayerLineView;
import com.teldavia.android.activity.NewsItemActivity;
import com.teldavia.android.activity.PlayerProfileItemActivity;
import com.teldavia.android.adapter.CommentsAdapter;
import com.teldavia.android.asynctask.FlagUnglagCommentTask;
import com.teldavia.android.asynctask.PlayerCommentsTask;
import com.teldavia.android.asynctask.PostCommentTask;
import com.teldavia.android.asynctask.PredictLineForPlayerTask;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.dialog.NetworkErrorDialog;
import com.teldavia.android.http.HttpHelper;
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
import com.teldavia.android.model.prediction.Predictions;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.JsonUtil;
import com.teldavia.android.utils.NetworkErrorTypes;
import com.teldavia.android.utils.NetworkStateChecker;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class NewsItemFragment extends PlayerlineBaseFragment implements IPlayerLineView, View.OnClickListener, OnFragmentInteraction, CommentFlaggedUnflaggedListener, CommentsPageLoadedListener,
        CommentFlagClicked, AbsListView.OnScrollListener, CommentSeparatorClickListener, PredictionRequestSucceedListener, PredictionRequestFailureListener, CommentPostedSuccessfullyListener,
        CommentPostingErrorListener, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed {

    /**
     * viewUpdateHandler and UpdateArray use raw codes 1 to 4: 1 for a news list that is ready, 2
     * for no connection, 3 for a server error and 4 for a timeout. DELETED_FAVORITE,
     * ADDED_FAVORITE and ADDED_COMMENT start at 101, clear of those raw codes.
     */
    protected static final int MSGNEWFEEDITEMINFO = 1;
    protected static final int DELETED_FAVORITE = 101;
    protected static final int ADDED_FAVORITE = 102;
    protected static final int ADDED_COMMENT = 103;
    protected static final String CURRENT_INDEX = "CURRENT_INDEX";
    protected static final String AD_SPACE_NAME = "AD_SPACE_NAME";
    private static final int PLAYER_NEWS_FAILED = 105;
    private static final int NEWSFORPLAYERPROFILE = 106;
    /**
     * The open-line branch of initPredictionBar compares the member's last direction with these
     * two values, while its post-game branch tests for "more" instead.
     */
    private static final String PREDICTION_DIRECTION_HIGHER = "higher";
    private static final String PREDICTION_DIRECTION_LOWER = "lower";
    /**
     * Values of predictionStatus that initPredictionBar tells apart; any other status only colours
     * the title orange and marks prediction unavailable.
     */
    private static final String LINE_OPEN = "open";
    private static final String LINE_CLOSED = "closed";
    private static final String LINE_POST_GAME = "post-game";
    protected static final String NEWS_ITEM_KEY = "NEWS_ITEM_KEY";
    public static boolean isGettingNewsForPlayerProfile = false;
    /**
     * Player news items collected from PlayerLineInfoThread results. updateList hands the whole
     * list to NewsItemActivity, and a page "0" request clears it first.
     */
    public ArrayList<NewsItem> playerNewsList = new ArrayList<NewsItem>();
    /**
     * Static, so one flag is shared by every instance of this fragment. While it is set,
     * showNetworkErrorDialog shows nothing, which keeps error dialogs from stacking when several
     * requests fail; it is cleared on each handled message, on retry and on send feedback.
     */
    private static boolean isNetworkErrorDialogDisplaying = false;
    /**
     * Set only when the host is NewsItemActivity and cleared in onDetach; the share menu actions
     * do nothing while it is null.
     */
    private NewsItemCallbacks callbacks;
    private PlayerLineInfoThread playerLineInfoThread;
    private View mainView;
    private NewsItem selectedNewsItem;
    private String mAdSpace;
    private TextView playerNameText;
    private TextView mTvPlayerNameArrow;
    private ImageView mPlayerImage;
    private ProgressBar mPbNewsItem;
    private ProgressBar mPbPrediction;
    private CommentsAdapter mCommentsAdapter;
    private String selectedCommentItem;
    private String sessionId;
    private String email;
    private String token;
    private String playerId;
    /**
     * Latest batch from UpdateArray, which updateList appends to playerNewsList.
     */
    private List<NewsItem> tempList = new ArrayList<NewsItem>();
    private PlayerLineDatabaseAdapter mDbAdapter;
    private String newsId;
    private ProgressBar mPbCommentsPage;
    private ListView mLvComments;
    private View mLvNewsItemHeaderDescriptionView;
    private View mLvNewsItemHeaderPredictionBarView;
    private View mLvNewsCommentsTitleBarView;
    /**
     * Number of the next comments page to request. It starts at 0 and rises by one each time a
     * page is appended through initCommentsList, so a later onResume asks for the page after the
     * last one loaded, not page 0 again.
     */
    private int mCurrentCommentsPage = 0;
    /**
     * isLoading is true from a scroll-triggered request until onCommentsPageLoaded runs;
     * isLastPage turns true once a page arrives empty. Both stop onScroll from asking again.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Set by updateListWithNewComment so the next loaded page (page 0) is treated as carrying the
     * comment just posted rather than as a new page to append.
     */
    private boolean isNeedUpdateAfterNewCommentPosted = false;
    /**
     * Becomes false once the line is not open or the prediction bar could not be built;
     * handlePostComment then posts a comment without first requiring a prediction.
     */
    private boolean isPredictionAvailable = true;
    private LinearLayout mLlPredictHigher;
    private LinearLayout mLlHigherLineClosed;
    private LinearLayout mLlLowerLineClosed;
    private LinearLayout mLlPredictLower;
    private ImageView mIvPredictionHigher;
    private ImageView mIvPredictionLower;
    private TextView mTvPredictionHigherText;
    private TextView mTvPredictionLowerText;
    private TextView mTvPredictionBarTitle;
    private TextView mTvPredictionStatus;
    private TextView mTvPredictionFinalGame;
    private TextView mTvPredictValue;
    private TextView mTvPredictionName;
    private TextView mTvSubmitPrediction;
    private TextView mTvSubmitComment;
    private EditText mEtPredictionBar;
    private LinearLayout mLlPredictionHigherCancel;
    private LinearLayout mLlPredictionLowerCancel;
    private LinearLayout mLlPredictionBarMain;
    private LinearLayout mLlPredictedValue;
    private ImageButton mIvFollow;
    /**
     * Set when the member's earlier prediction was at a different line value; cancelPrediction
     * then restores predictedThanValue as the label instead of the plain button text.
     */
    private boolean needToShowPredictedThenForHigher;
    private boolean needToShowPredictedThenForLower;
    private String predictedThanValue;
    /**
     * Either "up" or "down", set by predictHigher and predictLower and sent with the prediction
     * request.
     */
    private String mPredictionType;
    private String mCurrentPredictionValue;
    /**
     * True once the member has a prediction for this line, either from the server's
     * lastMemberPrediction or after a successful submit. It makes tapping a direction show the
     * replace warning and lets a comment be posted while the line is open.
     */
    private boolean isPredictionMade;
    private NetworkErrorDialog mNetworkErrorsDialog;
    private PredictLineForPlayerTask predictLineForPlayerTask;
    /**
     * Kind of the last request started; onRetryClicked switches on it to repeat that request.
     */
    private RequestType mRequestType = RequestType.NEWS_ITEM_REQUEST;
    private NewsWithCommentsTask mTask;
    /**
     * Created while the fragment is constructed, so the handler is bound to that thread's looper,
     * and results sent to it are handled there. Messages that arrive after the fragment was
     * removed are dropped by the isAdded check.
     */
    Handler viewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                // Every message first clears the dialog flag and hides the progress dialog, so the
                // error cases below can show a new dialog.
                isNetworkErrorDialogDisplaying = false;
                hideProgressDialog();
                switch (msg.what) {
                    case 1:
                        updateList();
                        break;
                    case 2:
                        showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
                        break;
                    case 3:
                        // Server errors from UpdateArray carry the error text in obj; without it
                        // the generic server message is shown.
                        showNetworkErrorDialog(msg.obj == null ? getString(R.string.server_error_message) : msg.obj.toString());
                        break;
                    case 4:
                        showNetworkErrorDialog(getString(R.string.retry_data_load));
                        break;
                    // Follow state changes are written to selectedNewsItem and to a shared
                    // preference flag, and the name colour and button image switch to the same
                    // follow or following look that setSelectedNewsItem uses.
                    case DELETED_FAVORITE:
                        selectedNewsItem.IsFavorite = false;
                        SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                        playerNameText.setTextColor(getResources().getColor(R.color.orange));
                        mIvFollow.setImageResource(R.drawable.follow);
                        break;
                    case ADDED_FAVORITE:
                        selectedNewsItem.IsFavorite = true;
                        SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                        playerNameText.setTextColor(getResources().getColorStateList(R.color.text_green_light));
                        mIvFollow.setImageResource(R.drawable.following);
                        break;
                    // Clears the input box and reloads the whole news item with its comments.
                    case ADDED_COMMENT:
                        mEtPredictionBar.setText("");
                        mEtPredictionBar.clearFocus();
                        mTask = new NewsWithCommentsTask();
                        mTask.execute();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Keeps the prediction bar buttons in step with the comment box. Typing text hides the status
     * line and either shows the comment-only submit button or, if a prediction is pending,
     * relabels that button as submit with a comment; clearing the box undoes both.
     */
    private TextWatcher commentInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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
        public void afterTextChanged(Editable editable) {

        }
    };

    public static NewsItemFragment newInstance(NewsItem newsItem, int currentIndex) {
        NewsItemFragment fragment = new NewsItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(NEWS_ITEM_KEY, newsItem);
        args.putInt(CURRENT_INDEX, currentIndex);
        // The position modulo 3 picks one of three ad space names in turn, so index 4 gives 1 and
        // "pline_banner_1". A negative index gives a negative remainder, no case matches, no name
        // is stored, and loadNewsItem falls back to "pline_banner".
        switch (currentIndex % 3) {
            case 0:
                args.putString(AD_SPACE_NAME, "pline_banner");
                break;
            case 1:
                args.putString(AD_SPACE_NAME, "pline_banner_1");
                break;
            case 2:
                args.putString(AD_SPACE_NAME, "pline_banner_2");
                break;
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by PlayerCommentsTask when a page arrives. It hides the spinners, clears isLoading
     * and shows the title bar when the page has comments. Then it either inserts the newest
     * comment at the top (after a post) or groups the page into the adapter and advances the page
     * counter. An empty page marks the last page, and the adapter is set on the list the first
     * time a page is handled.
     */
    @Override
    public void onCommentsPageLoaded(final PlayerComments playerComments) {
        mPbNewsItem.setVisibility(View.GONE);
        mLvComments.setVisibility(View.VISIBLE);
        mPbCommentsPage.setVisibility(View.GONE);
        isLoading = false;

        // если в списке есть комментарии
        if (playerComments != null && playerComments.playerCommentsData != null && playerComments.playerCommentsData.comments != null && playerComments.playerCommentsData.comments.size() != 0) {
            mLvNewsCommentsTitleBarView.setVisibility(View.VISIBLE);
        }
        // A null playerComments, or data whose comments list is null, throws here; the exception
        // is printed and the adapter is not attached on that call.
        try {
            if (playerComments.playerCommentsData != null && playerComments.playerCommentsData.comments.size() > 0) {
                if (isNeedUpdateAfterNewCommentPosted) {
                    // новый комментарий добавляется в начало списка без разделителя
                    playerComments.playerCommentsData.comments.get(0).isSeparator = false;

                    // Run later from the list's message queue. Only the first comment of the
                    // returned page is inserted, above the existing rows, and the list jumps to
                    // the first row after the headers; the rest of page 0 is ignored.
                    mLvComments.post(new Runnable() {
                        @Override
                        public void run() {
                            mCommentsAdapter.addItemOnTopOfList(playerComments.playerCommentsData.comments.get(0));
                            mLvComments.setSelectionAfterHeaderView();
                        }
                    });

                    // Reset so the next page load appends normally again; the page counter is not
                    // advanced for this reload.
                    isNeedUpdateAfterNewCommentPosted = false;
                } else {
                    initCommentsList(playerComments.playerCommentsData.comments);
                    // обновляем счетчик текущей страницы
                    mCurrentCommentsPage++;
                }
            } else {
                // Reached when the data is missing or the page is empty; from then on onScroll
                // requests no more pages.
                isLastPage = true;
            }
            if (mLvComments.getAdapter() == null) {
                mLvComments.setAdapter(mCommentsAdapter);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Loads the next page when the bottom row comes into view. lastVisibleItem is one past the
     * last visible row, so with firstVisibleItem 6, visibleItemCount 4 and totalItemCount 10 it is
     * 10 and a load starts. These counts include the three header rows.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            if (mLvComments.getAdapter() != null && mLvComments.getAdapter().getCount() != 0) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;

                // The request also waits for the previous one, stops after an empty page, and
                // stops when the item's pagination reports "0" next items; a missing pagination
                // object throws and is caught below.
                if ((lastVisibleItem >= totalItemCount) && !isLoading && !isLastPage && !"0".equals(selectedNewsItem.commentsPagination.nextItems.trim())) {
                    isLoading = true;
                    mPbCommentsPage.setVisibility(View.VISIBLE);
                    loadNextCommentsPage(mCurrentCommentsPage);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Load the player news list
     */
    private void loadPlayerNewsList(String PageNo) {
        // Asks PlayerLineInfoThread for a page of this player's news, with results coming back
        // through UpdateArray. The thread class keeps a static running flag, so a call while
        // another fetch runs is ignored. Page "0" starts over: the collected list is cleared and
        // the comments list is swapped for the spinner.
        mRequestType = RequestType.NEWS_ITEM_REQUEST;
        if (!PlayerLineInfoThread.allreadyRunning) {
            playerLineInfoThread = new PlayerLineInfoThread(this, 6, playerId);
            playerLineInfoThread.pageNo = PageNo;
            playerLineInfoThread.start();
            // PageNo must be numeric; Integer.valueOf throws NumberFormatException otherwise.
            if (Integer.valueOf(PageNo) == 0) {
                playerNewsList.clear();
                mLvComments.setVisibility(View.GONE);
                mPbNewsItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens NewsItemActivity over the player's collected news at index 0 with the given comment id
     * selected, passing on the host's FROM_ACTIVITY extra. The host intent must carry extras,
     * since getExtras() is dereferenced directly.
     */
    private void openNewsArticle(String selectedCommentItemId) {
        Intent intent = new Intent(getActivity(), NewsItemActivity.class);
        intent.putExtra("FROM_ACTIVITY", getActivity().getIntent().getExtras().getInt("FROM_ACTIVITY"));
        intent.putExtra("NEWS_ITEM_INDEX", 0);
        intent.putExtra("EXTRA_NEWS_FOR", 3);
        intent.putExtra("EXTRA_PAGE_NUMBER", 0);
        intent.putExtra("selected_comment_item_key", selectedCommentItemId);
        intent.putExtra("EXTRA_PLAYER_ID", playerId);
        intent.putParcelableArrayListExtra("LOADED_NEWS_ITEMS", playerNewsList);
        startActivity(intent);
    }

    @Override
    public void onCommentSeparatorClicked(String selectedCommentItem) {
        this.selectedCommentItem = selectedCommentItem;
        Log.d(TAG, "selectedCommentItem: " + selectedCommentItem);
        loadPlayerNewsList("0");
    }

    /**
     * Called by PredictLineForPlayerTask on success. The opposite direction's button comes back in
     * its disabled look while the chosen one keeps its predicted state, and the controls disabled
     * by submitPrediction are not re-enabled here. A prediction sent with a comment reloads page 0
     * so the new comment is inserted at the top.
     */
    @Override
    public void onPredictionRequestSucceed(String predictionType, boolean includeComment) {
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
        if (includeComment) {
            mTvPredictionStatus.setText(getString(R.string.prediction_with_comment_submitted_text));
            updateListWithNewComment();
        } else {
            mTvPredictionStatus.setText(getString(R.string.prediction_submitted_text));
        }
    }

    /**
     * Shows the server message and puts the bar back to its state before a direction was picked,
     * re-enabling the four controls that submitPrediction disabled. mPredictionType decides which
     * side to restore, so it must have been set by predictHigher or predictLower.
     */
    @Override
    public void onPredictionFailure(String failureMessage) {
        Toast.makeText(getActivity(), failureMessage, Toast.LENGTH_LONG).show();

        ActivityUtils.hideKeyboard(getActivity());

        mTvSubmitPrediction.setVisibility(View.GONE);
        mPbPrediction.setVisibility(View.GONE);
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
     * Reloads page 0 to insert the posted comment at the top, hides the comment button, and
     * scrolls to list position 1, the prediction bar header, since the description header takes
     * position 0.
     */
    @Override
    public void onCommentPosterSuccessfully() {
        updateListWithNewComment();
        mTvSubmitComment.setVisibility(View.GONE);
        mLvComments.smoothScrollToPosition(1);
    }

    /**
     * Every posting failure offers the retry dialog built in retryPostComment.
     */
    @Override
    public void onCommentPostingError() {
        retryPostComment();
    }

    /**
     * Repeats the request named by mRequestType. NEWS_ITEM_REQUEST reloads the item with its
     * comments; the other kinds call the same methods that started the first attempt.
     */
    @Override
    public void onRetryClicked() {
        isNetworkErrorDialogDisplaying = false;
        switch (mRequestType) {
            case NEWS_ITEM_REQUEST:
                mTask = new NewsWithCommentsTask();
                mTask.execute();
                break;
            case MAKE_PREDICTION_REQUEST:
                submitPrediction();
                break;
            case POST_COMMENT_REQUEST:
                handlePostComment();
                break;
            case FOLLOW_UNFOLLOW_REQUEST:
                handleFollowUnfollow();
                break;
        }
    }

    @Override
    public void onSendFeedbackClicked() {
        // Clears the dialog flag before handing over to the base class callback.
        isNetworkErrorDialogDisplaying = false;
        baseCallbacks.onSendFeedback();
    }

    /**
     * The request kinds that onRetryClicked can replay.
     */
    public enum RequestType {
        NEWS_ITEM_REQUEST,
        MAKE_PREDICTION_REQUEST,
        POST_COMMENT_REQUEST,
        FOLLOW_UNFOLLOW_REQUEST
    }

    /**
     * Share actions the host activity carries out for the shown item; onAttach keeps the host as
     * callbacks only if it is NewsItemActivity.
     */
    public interface NewsItemCallbacks {
        public void shareViaFacebook(NewsItem newsItem);

        public void shareViaTwitter(NewsItem newsItem);

        public void shareViaEmail(NewsItem newsItem);

        public void shareViaSMS(NewsItem newsItem);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast relies on NewsItemActivity implementing NewsItemCallbacks; other hosts leave
        // callbacks null.
        if (activity instanceof NewsItemActivity) {
            callbacks = (NewsItemCallbacks) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // Share actions in the action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share items return true even when callbacks is null, so the menu event counts as handled
        // without any sharing.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_facebook:
                if (callbacks != null)
                    callbacks.shareViaFacebook(selectedNewsItem);
                break;
            case R.id.action_twitter:
                if (callbacks != null)
                    callbacks.shareViaTwitter(selectedNewsItem);
                break;
            case R.id.action_sms:
                if (callbacks != null)
                    callbacks.shareViaSMS(selectedNewsItem);
                break;
            case R.id.action_email:
                if (callbacks != null)
                    callbacks.shareViaEmail(selectedNewsItem);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_item, null);
        // findViews must run before setListeners, which attaches listeners to the views it finds.
        findViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so mainView is already set. The database adapter and comments
        // adapter made here are needed by setSelectedNewsItem, the comment flag handlers and
        // onCommentsPageLoaded.
        super.onActivityCreated(savedInstanceState);
        mDbAdapter = new PlayerLineDatabaseAdapter(getActivity());
        mDbAdapter.open();
        sessionId = SharedPreference.getData(getActivity(), SharedPreference.SESSION_ID);
        // These credentials, read once here, are sent by NewsWithCommentsTask; the follow requests
        // read EMAIL and APPTOKEN again at request time.
        email = SharedPreference.getData(getActivity(), "EMAIL");
        token = SharedPreference.getData(getActivity(), "APPTOKEN");
        mPlayerImage = (ImageView) mainView.findViewById(R.id.player_image);
        // A null sport value throws in the string switch of setDefaultPlayerImage.
        setDefaultPlayerImage(SharedPreference.getData(getActivity(), "SPORT_ITEM"));
        mCommentsAdapter = new CommentsAdapter(getActivity(), imageLoader, getDisplayImageOptionsForComments());
        mCommentsAdapter.setCommentFlagClickListener(this);
        mCommentsAdapter.setmCommentSeparatorClickListener(this);
    }

    @Override
    public void onResume() {
        // Each resume restarts the news item load and requests comments page mCurrentCommentsPage.
        // On the first resume that is page 0; later resumes fetch the page after the last one
        // appended, and the adapter keeps what it already holds.
        super.onResume();
        loadNewsItem(getArguments());
        Log.d(TAG, "loading comments");
        mPbNewsItem.setVisibility(View.VISIBLE);
        mLvComments.setVisibility(View.GONE);
        loadNextCommentsPage(mCurrentCommentsPage);
    }

    @Override
    public void onFragmentVisible() {
        // Counts a swipe to this item in analytics, skipping items flagged isMoreItem.
        if (selectedNewsItem != null && !selectedNewsItem.isMoreItem) {
            FlurryHelper.logFlurryEvent("NewsItemSwipe", "newsItemSwipe", null);
        }
    }

    @Override
    public void onPause() {
        // Cancels the news item and prediction tasks. AsyncTask.cancel(true) also interrupts the
        // worker thread, and a cancelled task skips onPostExecute, so those tasks update no views
        // after the pause.
        super.onPause();
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
        if (predictLineForPlayerTask != null && !predictLineForPlayerTask.isCancelled()) {
            predictLineForPlayerTask.cancel(true);
        }
    }

    /**
     * Finds the top views, then inflates the three header rows and adds them in order, which fixes
     * list positions 0 to 2; all prediction bar views are looked up inside the second header. The
     * headers are added before any adapter is set, which older ListView versions require.
     */
    private void findViews(View view) {
        playerNameText = (TextView) view.findViewById(R.id.text_player_name);
        mTvPlayerNameArrow = (TextView) view.findViewById(R.id.tv_player_name_arrow);
        mPbNewsItem = (ProgressBar) view.findViewById(R.id.pb_comments);
        mPbCommentsPage = (ProgressBar) view.findViewById(R.id.pb_comments_page);
        mIvFollow = (ImageButton) view.findViewById(R.id.iv_follow);
        mainView = view.findViewById(R.id.NewsItemLayout);

        mLvComments = (ListView) view.findViewById(R.id.lv_comments);
        mLvNewsItemHeaderDescriptionView = getActivity().getLayoutInflater().inflate(R.layout.header_news_item_description, null);
        mLvNewsItemHeaderPredictionBarView = getActivity().getLayoutInflater().inflate(R.layout.prediction_bar_layout, null);
        mLvNewsCommentsTitleBarView = getActivity().getLayoutInflater().inflate(R.layout.header_news_comments_title, null);
        // The false argument makes each header row unselectable, and the string is the data the
        // row returns as its item.
        mLvComments.addHeaderView(mLvNewsItemHeaderDescriptionView, "desc", false);
        mLvComments.addHeaderView(mLvNewsItemHeaderPredictionBarView, "prediction_bar", false);
        mLvComments.addHeaderView(mLvNewsCommentsTitleBarView, "news_comments_bar", false);

        mTvPredictionBarTitle = (TextView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_title_tv);
        mTvPredictValue = (TextView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.predict_value_tv);
        mTvPredictionName = (TextView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_name_tv);
        mTvSubmitPrediction = (TextView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.submit_prediction_tv);
        mLlPredictHigher = (LinearLayout) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_bar_predict_higher_ll);
        mLlPredictLower = (LinearLayout) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_bar_predict_lower_ll);
        mLlPredictionHigherCancel = (LinearLayout) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_higher_cancel_ll);
        mLlPredictionLowerCancel = (LinearLayout) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_lower_cancel_ll);
        mLlPredictedValue = (LinearLayout) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_bar_predict_value_ll);
        mTvPredictionHigherText = (TextView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_bar_higher_tv);
        mTvPredictionLowerText = (TextView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_bar_lower_tv);
        mIvPredictionHigher = (ImageView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_bar_higher_iv);
        mIvPredictionLower = (ImageView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_bar_lower_iv);
        mLlPredictionBarMain = (LinearLayout) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_bar_main_ll);
        mTvPredictionStatus = (TextView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_status_tv);
        mPbPrediction = (ProgressBar) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_pb);
        mEtPredictionBar = (EditText) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.et_prediction_bar);
        mTvSubmitComment = (TextView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.tv_submit_comment);
        mLlHigherLineClosed = (LinearLayout) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_higher_line_closed_ll);
        mLlLowerLineClosed = (LinearLayout) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_lower_line_closed_ll);
        mTvPredictionFinalGame = (TextView) mLvNewsItemHeaderPredictionBarView.findViewById(R.id.prediction_final_game_text_tv);
    }

    private void setListeners() {
        // The fragment is the click listener for every prediction bar control and for the comment
        // button, and onClick tells them apart by view id; it also listens to list scrolling for
        // paging.
        mTvSubmitComment.setOnClickListener(this);
        mEtPredictionBar.addTextChangedListener(commentInputWatcher);
        mLvComments.setOnScrollListener(this);
        mLlPredictHigher.setOnClickListener(this);
        mLlPredictLower.setOnClickListener(this);
        mTvSubmitPrediction.setOnClickListener(this);
        mLlPredictionHigherCancel.setOnClickListener(this);
        mLlPredictionLowerCancel.setOnClickListener(this);
    }

    public void loadNewsItem(final Bundle arguments) {
        // Reads the item and the ad space from the arguments. For a real item it stores the news
        // id in shared preferences, keeps the player id and starts NewsWithCommentsTask; items
        // flagged isMoreItem load nothing, so newsId and playerId keep their earlier values.
        if (arguments != null) {
            mAdSpace = arguments.getString(AD_SPACE_NAME);
            if (mAdSpace == null) {
                mAdSpace = "pline_banner";
            }
            selectedNewsItem = (NewsItem) arguments.getParcelable(NEWS_ITEM_KEY);
            if (!selectedNewsItem.isMoreItem) {
                newsId = selectedNewsItem.ID;
                SharedPreference.putData(getActivity(), SharedPreference.NEWSID, newsId);
                playerId = selectedNewsItem.ItemID;
                mTask = new NewsWithCommentsTask();
                mTask.execute();
            }
        }
    }

    // fill the news item views
    private void setSelectedNewsItem() {
        // Fills the header from selectedNewsItem and wires the name, title and follow clicks. Each
        // call replaces the click listeners set by the previous call.
        if (selectedNewsItem != null) {
            // A non-negative numeric ItemID marks a player: the name is shown underlined and
            // clickable, with its arrow. Otherwise the name is shown as a plain broadcast title. A
            // non-numeric ItemID throws NumberFormatException here.
            if (selectedNewsItem.ItemID != null && Long.valueOf(selectedNewsItem.ItemID) >= 0) {
                String text = "<u>" + selectedNewsItem.Name + "</u>";
                playerNameText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                mTvPlayerNameArrow.setVisibility(View.VISIBLE);
                playerNameText.setVisibility(View.VISIBLE);
                TextView emptyText = (TextView) mainView.findViewById(R.id.text_broadcast_title);
                emptyText.setVisibility(View.GONE);
            } else {
                TextView broadcastTitleText = (TextView) mainView.findViewById(R.id.text_broadcast_title);
                broadcastTitleText.setText(selectedNewsItem.Name);
                broadcastTitleText.setVisibility(View.VISIBLE);
                playerNameText.setVisibility(View.GONE);
            }

            TextView playerPositionText = (TextView) mainView.findViewById(R.id.text_player_position);
            playerPositionText.setText(selectedNewsItem.Position);

            // initialize text for time and source
            String textTimeAgoSource = "";
            // On a parse error the time part stays empty and only the source is shown; a null
            // source adds nothing.
            try {
                textTimeAgoSource = Utils.getFormattedTime(Utils.getTimeRelativeToDevice(selectedNewsItem.Time_Pst)) + " from ";
            } catch (ParseException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            } catch (NullPointerException ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
            textTimeAgoSource = textTimeAgoSource
                    + (selectedNewsItem.Source == null ? "" : selectedNewsItem.Source);
            TextView textSource = (TextView) mLvNewsItemHeaderDescriptionView.findViewById(R.id.text_news_source);
            textSource.setText(Html.fromHtml(textTimeAgoSource));

            // title, with Twitter ids turned into links when present
            TextView playerTitleText = (TextView) mainView.findViewById(R.id.text_player_title);
            if (selectedNewsItem.Title == null) {
                playerTitleText.setText("");
            } else if (!(selectedNewsItem.Title.contains(" @") || selectedNewsItem.Title.indexOf("@") == 0)) {
                playerTitleText.setText(Html.fromHtml(selectedNewsItem.Title));
            } else {
                String[] textWithLinkTitle = Constants.linkifyTwitterId(selectedNewsItem.Title);
                playerTitleText.setText(Html.fromHtml(textWithLinkTitle[0]));
                playerTitleText.setTag(textWithLinkTitle[1]);
                playerTitleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FlurryHelper.logFlurryEvent("NewsItemTitle", null, "linkTwitterId");
                        String url = "https://twitter.com/" + (String) view.getTag();
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("SELECTED_FEED_URL", url);
                        startActivity(intent);
                    }
                });
            }

            // details, shown as HTML or with linkified text
            TextView playerDetailsText = (TextView) mainView.findViewById(R.id.text_player_details);
            // Details that contain something shaped like a tag, such as "<b>Out</b> for the week",
            // are shown as HTML with clickable links. Because matches needs the whole string and
            // "." does not cross line breaks, details with any line break take the plain branch.
            // Plain text is linkified only when Constants.hasLinks finds links.
            if (selectedNewsItem.Details != null && selectedNewsItem.Details.matches(".*\\<[^>]+>.*")) {
                playerDetailsText.setText(Html.fromHtml(selectedNewsItem.Details == null ? "" : selectedNewsItem.Details));
                playerDetailsText
                        .setMovementMethod(LinkMovementMethod
                                .getInstance());
            } else {
                String text = selectedNewsItem.Details == null ? "" : selectedNewsItem.Details;
                if (Constants.hasLinks(text)) {
                    playerDetailsText.setText(Html.fromHtml(Constants.linkifyText(text)));
                    playerDetailsText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    playerDetailsText.setText(text);
                }
            }

            // follow/ following button
            if (selectedNewsItem.IsFavorite) {
                playerNameText.setTextColor(getResources().getColorStateList(R.color.text_green_light));
                mIvFollow.setImageResource(R.drawable.following);
            } else {
                playerNameText.setTextColor(getResources().getColor(R.color.orange));
                mIvFollow.setImageResource(R.drawable.follow);
            }

            // Without an image URL, the sport's default image set in onActivityCreated stays. The
            // URL is also kept as the view's tag.
            if (selectedNewsItem.ImageUrl != null && selectedNewsItem.ImageUrl.length() > 0) {
                mPlayerImage = (ImageView) mainView.findViewById(R.id.player_image);
                mPlayerImage.setTag(selectedNewsItem.ImageUrl);
                imageLoader.displayImage(selectedNewsItem.ImageUrl,
                        mPlayerImage, options);
            }
            // The comments adapter gets the player id and name from this item.
            mCommentsAdapter.setPlayerId(selectedNewsItem.ItemID);
            if (playerNameText != null) {
                // Opens the player's profile, reusing a running PlayerProfileItemActivity through
                // FLAG_ACTIVITY_REORDER_TO_FRONT instead of stacking a new one; the host intent
                // must carry extras.
                playerNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                PlayerProfileItemActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("FROM_ACTIVITY", getActivity().getIntent().getExtras().getInt("FROM_ACTIVITY"));
                        intent.putExtra("SELECTED_PLAYER_ITEM", selectedNewsItem.ItemID);
                        intent.putExtra("SELECTED_PLAYER_NAME", selectedNewsItem.Name);
                        startActivity(intent);
                    }
                });
            }
            mIvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Following needs a login, which checkLogin in the base class decides.
                    if (checkLogin()) {
                        handleFollowUnfollow();
                    } else {
                        showToast(getString(R.string.needs_login));
                    }
                }
            });
            mCommentsAdapter.setPlayerName(selectedNewsItem.Name);
        }
    }

    /**
     * Sends the unfollow request when the item is already a favorite and the fragment is attached,
     * and the follow request otherwise. Both run the HTTP post in the background and turn the
     * reply into a handler message: DELETED_FAVORITE or ADDED_FAVORITE when it contains "success",
     * 3 for any other reply, and 2 when there is no network.
     */
    private void handleFollowUnfollow() {
        mRequestType = RequestType.FOLLOW_UNFOLLOW_REQUEST;
        if (selectedNewsItem.IsFavorite && isAdded()) {
            new AsyncTask<String, Void, String>() {
                private String url;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The progress dialog stays up until viewUpdateHandler handles the result
                    // message and hides it.
                    showProgressDialog("", getString(R.string.unfollow_player));
                    FlurryHelper.logFlurryEvent("UnfollowPlayer", "deleteFavPlayers",
                            "btnFollowing");
                    url = Constants.buildApiUrl(
                            getActivity(),
                            "/Api/v3/deletefavplayers.xml");
                }

                @Override
                protected String doInBackground(String... strings) {
                    return HttpHelper.postData(
                            SharedPreference.getData(
                                    getActivity(),
                                    "EMAIL"),
                            SharedPreference.getData(
                                    getActivity(),
                                    "APPTOKEN"),
                            selectedNewsItem.ItemID,
                            url,
                            sessionId,
                            getActivity());
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    Message message = new Message();
                    // Network is checked after the request returns, so a request made without a
                    // connection is reported as no connection rather than as a server error.
                    if (NetworkStateChecker.isNetworkAvailable(getActivity())) {
                        if (result.contains("success")) {
                            message.what = DELETED_FAVORITE;
                        } else {
                            message.what = 3;
                        }
                    } else {
                        message.what = 2;
                    }
                    viewUpdateHandler.sendMessage(message);
                }
            }.execute();
        } else {
            new AsyncTask<String, Void, String>() {
                private String url;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog("", getString(R.string.follow_player));
                    FlurryHelper.logFlurryEvent("FollowPlayer", "addFavPlayer",
                            "btnFollow");
                    url = Constants.buildApiUrl(
                            getActivity(),
                            "/Api/v3/addfavplayer.xml");
                }

                @Override
                protected String doInBackground(String... strings) {
                    return HttpHelper.postData(
                            SharedPreference.getData(
                                    getActivity(),
                                    "EMAIL"),
                            SharedPreference.getData(
                                    getActivity(),
                                    "APPTOKEN"),
                            selectedNewsItem.ItemID,
                            url,
                            sessionId,
                            getActivity());
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    Message message = new Message();
                    if (NetworkStateChecker.isNetworkAvailable(getActivity())) {
                        if (result.contains("success")) {
                            message.what = ADDED_FAVORITE;
                        } else {
                            message.what = 3;
                        }
                    } else {
                        message.what = 2;
                    }
                    viewUpdateHandler.sendMessage(message);
                }
            }.execute();
        }
    }

    /**
     * Groups one page of comments for the adapter. First, comments on this news item go in without
     * a header. Then, in order of first appearance, each other news id gets a section header
     * followed by all its comments, and general comments (id "0") are grouped the same way. For
     * example, with newsId "10" and ids 5, 0, 10, 5, 0 the result is 10 | header, 5, 5 | header,
     * 0, 0.
     */
    private void initCommentsList(final ArrayList<CommentItem> comments) {
        ArrayList<CommentItem> commentsItemsToSort = new ArrayList<CommentItem>();
        // The added flags are reset on the page's own objects, since the working list holds the
        // same items; a null newsItemId throws in the passes below.
        for (CommentItem item : comments) {
            item.added = false;
            commentsItemsToSort.add(item);
        }
        // for specified news comments
        for (int i = 0; i < commentsItemsToSort.size(); i++) {
            if (commentsItemsToSort.get(i).newsItemId.equals(newsId)) {
                commentsItemsToSort.get(i).setGeneralComment(false);
                mCommentsAdapter.addItem(commentsItemsToSort.get(i));
                commentsItemsToSort.get(i).added = true;
            }
        }

        // for general comments and comments for particular news
        for (int i = 0; i < commentsItemsToSort.size(); i++) {
            String selNewsId = commentsItemsToSort.get(i).newsItemId;

            // if general
            if (commentsItemsToSort.get(i).newsItemId.equals("0")) {
                // Only general comments and this item's comments get setGeneralComment; comments
                // from other news items keep whatever value they carry.
                commentsItemsToSort.get(i).setGeneralComment(true);

                if (!commentsItemsToSort.get(i).added) {
                    mCommentsAdapter.addSectionHeaderItem(commentsItemsToSort.get(i));
                    mCommentsAdapter.addItem(commentsItemsToSort.get(i));
                    commentsItemsToSort.get(i).added = true;
                }
                // group general ones
                for (int j = 0; j < commentsItemsToSort.size(); j++) {
                    if (commentsItemsToSort.get(j).newsItemId.equals("0") && !commentsItemsToSort.get(j).added) {
                        mCommentsAdapter.addItem(commentsItemsToSort.get(j));
                        commentsItemsToSort.get(j).added = true;
                        commentsItemsToSort.get(j).setGeneralComment(true);
                    }
                }
            } else {
                if (!commentsItemsToSort.get(i).added) {
                    mCommentsAdapter.addSectionHeaderItem(commentsItemsToSort.get(i));
                    mCommentsAdapter.addItem(commentsItemsToSort.get(i));
                    commentsItemsToSort.get(i).added = true;
                }

                // group ones for the same id
                for (int j = 0; j < commentsItemsToSort.size(); j++) {
                    if (commentsItemsToSort.get(j).newsItemId.equals(selNewsId) && !commentsItemsToSort.get(j).added) {
                        mCommentsAdapter.addItem(commentsItemsToSort.get(j));
                        commentsItemsToSort.get(j).added = true;
                    }
                }
            }
        }

        mCommentsAdapter.notifyDataSetChanged();
    }

    /**
     * @param FeedItems , here it will be a list of NewsItem
     */
    @Override
    public void UpdateArray(final Object FeedItems, boolean hasMore, NetworkErrorTypes errorType, final String errorDetails) {
        // Turns PlayerLineInfoThread results into a handler message: 2 for no connection, 3 with
        // the error text for a server error, 4 for a timeout, and 1 with the new items stored in
        // tempList. The list and views are only touched when viewUpdateHandler handles the
        // message.
        Message message = new Message();
        switch (errorType) {
            case NO_INTERNET_CONNECTION:
                message.what = 2;
                break;
            case SERVER_ERROR:
                message.what = 3;
                message.obj = errorDetails;
                break;
            case CONNECTION_TIMEOUT:
                message.what = 4;
                break;
            case NO_ERROR:
                if (tempList != null) {
                    tempList.clear();
                }
                // Unchecked cast: FeedItems must be a list of NewsItem.
                tempList = (List<NewsItem>) FeedItems;
                message.what = 1;
                break;
        }
        viewUpdateHandler.sendMessage(message);
    }

    /**
     * True when the last collected item is flagged isMoreItem; an empty or null list gives false.
     */
    private boolean hasMoreItem() {
        boolean result = false;
        if (playerNewsList != null) {
            if (playerNewsList.size() > 0) {
                if (playerNewsList.get(playerNewsList.size() - 1).isMoreItem) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Appends the latest batch after dropping a trailing isMoreItem entry, so the old entry does
     * not sit between two batches. Then, if anything was collected, opens NewsItemActivity at
     * index 0 over the whole list with the selected comment id.
     */
    private void updateList() {
        Log.d(TAG, "updateList");
        // Remove the current MOREITEM
        if (hasMoreItem() == true) {
            playerNewsList.remove(playerNewsList.size() - 1);
        }

        for (NewsItem item : tempList) {
            playerNewsList.add(item);
        }
        if (playerNewsList != null && !playerNewsList.isEmpty()) {
            Intent intent = new Intent(getActivity(), NewsItemActivity.class);
            intent.putExtra("FROM_ACTIVITY", getActivity().getIntent().getExtras().getInt("FROM_ACTIVITY"));
            intent.putExtra("NEWS_ITEM_INDEX", 0);
            intent.putExtra("EXTRA_NEWS_FOR", 3);
            intent.putExtra("EXTRA_PAGE_NUMBER", 0);
            intent.putExtra("selected_comment_item_key", selectedCommentItem);
            intent.putExtra("EXTRA_PLAYER_ID", playerId);
            intent.putParcelableArrayListExtra("LOADED_NEWS_ITEMS", playerNewsList);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The warning about replacing an earlier prediction is shown in addition to selecting the
        // new direction, not instead of it. Submitting needs a login, while posting a comment
        // checks login inside handlePostComment.
        switch (v.getId()) {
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

    private void showNetworkErrorDialog(final String errorDetails) {
        // The dialog reports back through onRetryClicked and onSendFeedbackClicked, which clear
        // the static flag.
        if (!isNetworkErrorDialogDisplaying) {
            isNetworkErrorDialogDisplaying = true;
            mNetworkErrorsDialog = NetworkErrorDialog.newInstance(this, errorDetails);
            mNetworkErrorsDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Appends " <higher/lower than> <value>" in white after the orange status text. Any direction
     * other than "higher" takes the lower wording.
     */
    private void showWarningIfPredictionAlreadyMade() {
        // Values come from the item as last loaded by NewsWithCommentsTask, not from a prediction
        // submitted since then.
        String prevPredictionValue = selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction.value;
        String prevPredictionDirection = selectedNewsItem.statistics.predictions.predictionLines.lastMemberPrediction.direction;
        StringBuilder lowerHigherMessageBuilder = new StringBuilder();
        if (PREDICTION_DIRECTION_HIGHER.equals(prevPredictionDirection)) {
            lowerHigherMessageBuilder.append(" ").append(getString(R.string.higher_then_text)).append(" ").append(prevPredictionValue);
        } else {
            lowerHigherMessageBuilder.append(" ").append(getString(R.string.lower_then_text)).append(" ").append(prevPredictionValue);
        }
        Spannable lowerHigherThanMessageSpannable = new SpannableString(lowerHigherMessageBuilder.toString());
        lowerHigherThanMessageSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, lowerHigherThanMessageSpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPredictionStatus.setVisibility(View.VISIBLE);
        mTvPredictionStatus.setTextColor(getResources().getColor(R.color.orange));
        mTvPredictionStatus.setText(getString(R.string.submitting_prediction_cancel_prev_text));
        mTvPredictionStatus.append(lowerHigherThanMessageSpannable);
    }

    private void predictHigher() {
        // Switches the bar to a pending higher prediction: the lower button gives way to its
        // cancel control, the higher button takes its predicted look and the submit button
        // appears. The comment-only button hides, since a typed comment now goes with the
        // prediction, and "up" is what submitPrediction sends.
        mPredictionType = "up";
        if (!mEtPredictionBar.getText().toString().isEmpty()) {
            mTvSubmitPrediction.setText(getString(R.string.submit_prediction_with_comment_tv_text));
        }
        mTvSubmitComment.setVisibility(View.GONE);
        mTvSubmitPrediction.setVisibility(View.VISIBLE);
        mLlPredictLower.setVisibility(View.GONE);
        mLlPredictionLowerCancel.setVisibility(View.VISIBLE);
        mTvPredictionHigherText.setText(getString(R.string.predicted_higher_text));
        mIvPredictionHigher.setImageResource(R.drawable.predicted_higher_icon);
    }

    private void predictLower() {
        // Mirror of predictHigher for "down": the higher button gives way to its cancel control.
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

    private void submitPrediction() {
        // Sends the pending prediction with the line value shown in the bar and, if the box is not
        // empty, its text as the comment. While the request runs, the four direction and cancel
        // controls are disabled and a spinner replaces the submit button. Without network only the
        // error dialog is shown, and mRequestType lets its retry call this again.
        mRequestType = RequestType.MAKE_PREDICTION_REQUEST;
        String comment = null;
        if (!mEtPredictionBar.getText().toString().isEmpty()) {
            comment = mEtPredictionBar.getText().toString();
        }
        // A null sport preference throws here.
        String sportName = SharedPreference.getData(getActivity(), "SPORT_ITEM").toLowerCase();
        if (NetworkStateChecker.isNetworkAvailable(getActivity())) {
            mTvPredictionStatus.setVisibility(View.GONE);
            mTvSubmitPrediction.setVisibility(View.GONE);
            mPbPrediction.setVisibility(View.VISIBLE);
            mLlPredictHigher.setEnabled(false);
            mLlPredictLower.setEnabled(false);
            mLlPredictionHigherCancel.setEnabled(false);
            mLlPredictionLowerCancel.setEnabled(false);
            // The fragment is both the success and the failure listener; predictionLines must
            // exist, as it does once initPredictionBar has shown an open line.
            predictLineForPlayerTask = new PredictLineForPlayerTask(getActivity(), selectedNewsItem.statistics.predictions.predictionLines.typeId, mPredictionType, sportName, playerId, newsId,
                    mTvPredictValue.getText().toString(), comment, this, this);
            predictLineForPlayerTask.execute();
        } else {
            showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
        }
    }

    private void cancelPrediction(boolean lower) {
        // Undoes a pending prediction. lower is true for the cancel control shown in place of the
        // lower button, which predictHigher displays, so that branch undoes a higher pick: the
        // lower button returns and the higher button gets its plain look or, if set, the earlier
        // prediction label. The other branch undoes a lower pick the same way.
        mTvPredictionStatus.setVisibility(View.GONE);
        if (lower) {
            mTvSubmitPrediction.setVisibility(View.GONE);
            mLlPredictLower.setVisibility(View.VISIBLE);
            mLlPredictionLowerCancel.setVisibility(View.GONE);
            mIvPredictionHigher.setImageResource(R.drawable.predict_higher_btn);
            mTvPredictionHigherText.setText(getString(R.string.predict_higher_text));

            if (needToShowPredictedThenForHigher) {
                mTvPredictionHigherText.setText(predictedThanValue);
            }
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

            if (needToShowPredictedThenForLower) {
                mTvPredictionLowerText.setText(predictedThanValue);
            }
        }
    }

    private void loadNextCommentsPage(int currentCommentspage) {
        // Requests one page of comments for this player and news item; the result arrives in
        // onCommentsPageLoaded.
        PlayerCommentsTask commentsTask = new PlayerCommentsTask(this.getActivity(), playerId, newsId, String.valueOf(currentCommentspage), this);
        commentsTask.execute();
    }

    private void handlePostComment() {
        // Posts the trimmed box text, and an empty or blank box does nothing. While prediction is
        // available the member must have predicted first, otherwise a toast explains it; when no
        // prediction is available the comment is posted alone. Success and failure come back
        // through onCommentPosterSuccessfully and onCommentPostingError.
        mRequestType = RequestType.POST_COMMENT_REQUEST;
        String comment = mEtPredictionBar.getText().toString();
        comment = comment.trim();
        if (comment.length() > 0) {
            if (checkLogin()) {
                if (NetworkStateChecker.isNetworkAvailable(this.getActivity())) {
                    PostCommentTask postCommentTask = new PostCommentTask(getActivity(), playerId, this, this);
                    // If prediction is not available request will be send only with comment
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
                    showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
                }
            } else {
                showToast(getString(R.string.needs_login));
            }
        }
    }

    private void updateListWithNewComment() {
        // Clears the box, shows the spinner and reloads page 0 with
        // isNeedUpdateAfterNewCommentPosted set, so onCommentsPageLoaded inserts the first
        // returned comment at the top instead of appending the page.
        ActivityUtils.hideKeyboard(getActivity());
        isNeedUpdateAfterNewCommentPosted = true;
        mEtPredictionBar.setText("");
        mLvComments.setVisibility(View.GONE);
        mPbNewsItem.setVisibility(View.VISIBLE);
        loadNextCommentsPage(0);
    }

    private void retryPostComment() {
        // Shows one retry dialog at a time, using the base class mDialog as the guard; both
        // buttons clear it so the next failure can show it again. Retry calls handlePostComment,
        // which reads the box again.
        hideProgressDialog();
        if (isAdded() && mDialog == null) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
            mBuilder.setTitle(R.string.app_name);
            mBuilder.setMessage(R.string.retry_data_load);
            mBuilder.setIcon(android.R.drawable.ic_dialog_info);
            addSendFeedbackButton(mBuilder);
            mBuilder.setNeutralButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handlePostComment();
                    dialog.dismiss();
                    mDialog = null;
                }
            });
            mBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mDialog = null;
                }
            });
            mDialog = mBuilder.create();
            mDialog.show();
        }
    }

    private void flagUnflagComment(String commentId, boolean isFlag) {
        // The result arrives in onCommentFlaggedUnflagged.
        FlagUnglagCommentTask flagUnglagCommentTask = new FlagUnglagCommentTask(getActivity(), commentId, isFlag, this);
        flagUnglagCommentTask.execute();
    }

    private void initPredictionBar(Predictions predictions) {
        // Sets the prediction bar from the item's predictions. An open line shows the value and
        // the higher and lower buttons, reflecting any earlier member prediction; a closed line
        // shows only the value; a post-game line shows whether the member's prediction was right
        // and the final result. Every status except open marks prediction unavailable, which lets
        // comments be posted alone. An empty title leaves the title view's visibility as it was.
        if (!"".equals(predictions.predictionTitle)) {
            mTvPredictionBarTitle.setVisibility(View.VISIBLE);
        }
        // If for current selected match prediction is open prediction lines
        // will be shown
        if (predictions.predictionStatus.equals(LINE_OPEN)) {
            mCurrentPredictionValue = predictions.predictionLines.predicted;
            if (predictions.predictionLines.lastMemberPrediction != null) {
                isPredictionMade = true;
                // At the same line value as the member's earlier prediction, both buttons are
                // disabled and the side matching the earlier direction shows its predicted look
                // with the value.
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
                    // At a different line value, the earlier prediction only labels its button and
                    // is kept in predictedThanValue, so the member can predict again on the new
                    // line and cancelPrediction can restore the label. Any direction other than
                    // "higher" is taken as lower here.
                    if (predictions.predictionLines.lastMemberPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
                        mTvPredictionHigherText.setText(getString(R.string.predicted_higher_then_text) + " "
                                + predictions.predictionLines.lastMemberPrediction.value);
                        predictedThanValue = getString(R.string.predicted_higher_then_text) + " " + predictions.predictionLines.lastMemberPrediction.value;
                        needToShowPredictedThenForHigher = true;
                    } else {
                        mTvPredictionLowerText.setText(getString(R.string.predicted_lower_then_text) + " "
                                + predictions.predictionLines.lastMemberPrediction.value);
                        predictedThanValue = getString(R.string.predicted_lower_then_text) + " "
                                + predictions.predictionLines.lastMemberPrediction.value;
                        needToShowPredictedThenForLower = true;
                    }
                }
            }
            mTvPredictValue.setText(predictions.predictionLines.predicted);
            mTvPredictionName.setText(predictions.predictionLines.name);
            mLlPredictionBarMain.setVisibility(View.VISIBLE);
            // If predicted value is 0 the lower button is disabled
            if (Double.parseDouble(predictions.predictionLines.predicted) == 0D) {
                if (mLlPredictLower.isEnabled()) {
                    mLlPredictLower.setEnabled(false);
                }
                mIvPredictionLower.setImageResource(R.drawable.predict_lower_btn_disabled);
            }
        } else {
            // Closed: the value stays visible, while both direction buttons become invisible but
            // keep their space in the layout.
            if (predictions.predictionStatus.equals(LINE_CLOSED)) {
                mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.white));
                mTvPredictValue.setText(predictions.predictionLines.predicted);
                mTvPredictionName.setText(predictions.predictionLines.name);
                mLlPredictionBarMain.setVisibility(View.VISIBLE);
                mLlPredictedValue.setVisibility(View.VISIBLE);
                mLlPredictionLowerCancel.setVisibility(View.GONE);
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
                if (predictions.predictionLines.lastMemberPrediction == null) {
                    mLlPredictLower.setVisibility(View.GONE);
                    mLlLowerLineClosed.setVisibility(View.VISIBLE);
                    mLlPredictHigher.setVisibility(View.GONE);
                    mLlHigherLineClosed.setVisibility(View.VISIBLE);
                } else {
                    mLlPredictHigher.setEnabled(false);
                    mLlPredictLower.setEnabled(false);
                    if (Utils.isPredictionValueAccurate(predictions.predictionLines.actual, predictions.predictionLines.lastMemberPrediction.value,
                            "more".equals(predictions.predictionLines.lastMemberPrediction.direction))) {
                        if ("more".equals(predictions.predictionLines.lastMemberPrediction.direction)) {
                            mLlPredictionLowerCancel.setVisibility(View.GONE);
                            mLlPredictLower.setVisibility(View.GONE);
                            mLlLowerLineClosed.setVisibility(View.VISIBLE);
                            mIvPredictionHigher.setImageResource(R.drawable.predicted_higher_icon);
                            mTvPredictionHigherText.setText(getString(R.string.predicted_higher_correctly) + " "
                                    + predictions.predictionLines.lastMemberPrediction.value);
                        } else {
                            mLlPredictionHigherCancel.setVisibility(View.GONE);
                            mLlPredictHigher.setVisibility(View.GONE);
                            mLlHigherLineClosed.setVisibility(View.VISIBLE);
                            mIvPredictionLower.setImageResource(R.drawable.predicted_lower_icon);
                            mTvPredictionLowerText.setText(getString(R.string.predicted_lower_correctly) + " "
                                    + predictions.predictionLines.lastMemberPrediction.value);
                        }
                    } else {
                        if ("more".equals(predictions.predictionLines.lastMemberPrediction.direction)) {
                            mLlPredictionLowerCancel.setVisibility(View.GONE);
                            mLlPredictLower.setVisibility(View.GONE);
                            mLlLowerLineClosed.setVisibility(View.VISIBLE);
                            mIvPredictionHigher.setImageResource(R.drawable.prediction_more_gray_icon);
                            mTvPredictionHigherText.setText(getString(R.string.predicted_higher_incorrectly) + " "
                                    + predictions.predictionLines.lastMemberPrediction.value);
                        } else {
                            mLlPredictionHigherCancel.setVisibility(View.GONE);
                            mLlPredictHigher.setVisibility(View.GONE);
                            mLlHigherLineClosed.setVisibility(View.VISIBLE);
                            mIvPredictionLower.setImageResource(R.drawable.prediction_less_gray_icon);
                            mTvPredictionLowerText.setText(getString(R.string.predicted_lower_incorrectly) + " "
                                    + predictions.predictionLines.lastMemberPrediction.value);
                        }
                    }
                }
                // The final line reads the final game label, the line name and a colon, followed
                // by the actual value in white, appended as a separate span.
                mTvPredictionFinalGame.setVisibility(View.VISIBLE);
                mTvPredictionFinalGame.setTextColor(getResources().getColor(R.color.orange));
                String finalGameLabel = getString(R.string.final_game) + " ";
                String name = predictions.predictionLines.name;
                Spannable actualValueSpannable = new SpannableString(predictions.predictionLines.actual);
                actualValueSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, actualValueSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvPredictionFinalGame.setText(finalGameLabel + name + ": ");
                mTvPredictionFinalGame.append(actualValueSpannable);
            } else {
                mTvPredictionBarTitle.setTextColor(getResources().getColor(R.color.orange));
            }
            // Every non-open status ends up here, including unknown ones that only get an orange
            // title.
            isPredictionAvailable = false;
            mTvPredictionBarTitle.setText(predictions.predictionTitle);
        }
        // If it is not defense player
        if (!selectedNewsItem.Position.contains("D")) {
            mTvPredictionBarTitle.setVisibility(View.VISIBLE);
            mTvPredictionBarTitle.setText(predictions.predictionTitle);
        }
    }

    private void addMarginTop(boolean lower) {
        // Sets a 7 dp top margin on the lower or higher button, converted with the screen density,
        // so at density 2.0 it is 14 pixels. The params are changed in place and take effect on
        // the next layout pass.
        LinearLayout.LayoutParams params;
        if (lower) {
            params = (LinearLayout.LayoutParams) mLlPredictLower.getLayoutParams();
        } else {
            params = (LinearLayout.LayoutParams) mLlPredictHigher.getLayoutParams();
        }
        int dpValue = 7;
        float d = getActivity().getResources().getDisplayMetrics().density;
        int margin = (int) (dpValue * d);
        params.setMargins(0, margin, 0, 0);
    }

    private void setDefaultPlayerImage(String sportItemPlayerIsFrom) {
        // Picks the placeholder image for the sport; an unknown sport leaves the resource at 0,
        // which clears the image.
        int imgResourse = 0;
        switch (sportItemPlayerIsFrom) {
            case "NFL":
                imgResourse = R.drawable.unknown_player_nfl;
                break;
            case "MLB":
                imgResourse = R.drawable.unknown_player_mlb;
                break;
            case "NBA":
                imgResourse = R.drawable.unknown_player_nba;
                break;
            case "NHL":
                imgResourse = R.drawable.unknown_player_nhl;
                break;
        }
        mPlayerImage.setImageResource(imgResourse);
    }

    @Override
    public void onCommentFlagClicked(String commentId) {
        // Flagging needs a login. A comment already recorded as flagged in the local database is
        // unflagged instead, so each tap toggles.
        if (checkLogin()) {
            boolean flagComment = true;
            // unflag if the comment is already flagged
            if (mDbAdapter.isFlaggedCommentExist(commentId)) {
                flagComment = false;
            }
            flagUnflagComment(commentId, flagComment);
        } else {
            showToast(getString(R.string.needs_login));
        }

    }

    @Override
    public void onCommentFlaggedUnflagged(boolean isCommentFlagged, String commentId) {
        // Records the server-confirmed state in the local database that onCommentFlagClicked reads
        // next time, then redraws the list.
        if (isCommentFlagged) {
            mDbAdapter.addFlaggedComment(commentId);
        } else {
            mDbAdapter.removeFlaggedComment(commentId);
        }
        mCommentsAdapter.notifyDataSetChanged();
    }

    private DisplayImageOptions getDisplayImageOptionsForComments() {
        // Avatar options for comment rows: images are cached in memory and on disk, the no-image
        // drawable is shown while loading, for empty addresses and on failure, large images are
        // downsampled by powers of two, corners are rounded, and RGB_565 uses two bytes per pixel
        // instead of four.
        return new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image).showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(67)).handler(new Handler()).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Loads the full news item for newsId, with its statistics and comments, and fills the header
     * and prediction bar from it. A new one starts on each loadNewsItem, on ADDED_COMMENT and on a
     * NEWS_ITEM_REQUEST retry.
     */
    private class NewsWithCommentsTask extends AsyncTask<Void, Void, NewsItem> {
        String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPbNewsItem.setVisibility(View.VISIBLE);
            // newsId replaces the %s in the path; a null newsId becomes "null" in the address.
            url = String.format(Constants.buildApiUrl(getActivity(), "/Api/v3/newsitemc/%s.json"), newsId);
            Log.d(TAG, "newsurl: " + url);
            // A negative news id hides the follow button, keeping its space, and hides the comment
            // box; a non-numeric id other than "null" throws NumberFormatException.
            if (newsId != null && !newsId.equalsIgnoreCase("null") && Long.valueOf(newsId) < 0) {
                mIvFollow.setVisibility(View.INVISIBLE);
                mEtPredictionBar.setVisibility(View.GONE);
            } else {
                mIvFollow.setVisibility(View.VISIBLE);
                mEtPredictionBar.setVisibility(View.VISIBLE);
                mEtPredictionBar.clearFocus();
            }
            FlurryHelper.logFlurryEvent("NewsItem", "newsItemC", null);
        }

        @Override
        protected NewsItem doInBackground(Void... params) {
            NewsItem newsItem = null;

            List<BasicNameValuePair> keyValues = new ArrayList<>();
            // The email and token read in onActivityCreated go in the post body, and the session
            // id goes along with the request.
            keyValues.add(new BasicNameValuePair("email", email));
            keyValues.add(new BasicNameValuePair("token", token));

            String response = HttpHelper.doPost(keyValues, url, sessionId, getActivity());

            // An empty or missing reply, or JSON that fails to parse, yields null, which
            // onPostExecute reports as an error.
            if (response != null && !response.equals("")) {
                try {
                    newsItem = JsonUtil.parseNewsItem(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return newsItem;
        }

        @Override
        protected void onPostExecute(final NewsItem result) {
            super.onPostExecute(result);
            if (isAdded() && getActivity() != null) {
                // onPostExecute already runs on the UI thread, where runOnUiThread runs the block
                // at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPbNewsItem.setVisibility(View.GONE);
                        mLvComments.setVisibility(View.VISIBLE);
                        mPbCommentsPage.setVisibility(View.GONE);

                        if (result != null) {
                            selectedNewsItem = result;

                            // The title bar is hidden here when the item has no comments;
                            // onCommentsPageLoaded shows it again when a page has some.
                            if (selectedNewsItem.comments.size() == 0) {
                                mLvNewsCommentsTitleBarView.setVisibility(View.GONE);
                            }
                            // A null piece anywhere in statistics.predictions, or a null Position,
                            // ends in this catch, which marks prediction unavailable; the header
                            // is still filled afterwards.
                            try {
                                initPredictionBar(selectedNewsItem.statistics.predictions);
                            } catch (NullPointerException ex) {
                                isPredictionAvailable = false;
                                ex.printStackTrace();
                            }
                            setSelectedNewsItem();
                        } else {
                            // isNoConnectionDialogShown comes from the base class. When it is
                            // false, the dialog text depends on whether the network is up at this
                            // moment.
                            if (!isNoConnectionDialogShown) {
                                if (NetworkStateChecker.isNetworkAvailable(getActivity())) {
                                    showNetworkErrorDialog(getString(R.string.server_error_message));
                                } else {
                                    showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}

/*
 * Shows a player's comments as a paged, sectioned list and lets the user jump from a section to
 * that player's news. Becoming visible calls loadPlayerCommentsList, which starts a
 * PlayerCommentsTask; the task reports back through onCommentsPageLoaded, which groups the page
 * into the adapter and advances mCurrentPage. onScroll requests the next page when the last row
 * shows, and the isLoading, isLastPage and nextItems checks keep requests from piling up. Clicking
 * a section separator starts a PlayerLineInfoThread, whose UpdateArray result goes through
 * viewUpdateHandler to updateList, which opens NewsItemActivity.
 */
package com.teldavia.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.activity.IPlayerLineView;
import com.teldavia.android.activity.NewsItemActivity;
import com.teldavia.android.activity.PostCommentActivity;
import com.teldavia.android.adapter.CommentsAdapter;
import com.teldavia.android.asynctask.PlayerCommentsTask;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.listener.CommentFlagClicked;
import com.teldavia.android.listener.CommentSeparatorClickListener;
import com.teldavia.android.listener.CommentsPageLoadedListener;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.PlayerComments;
import com.teldavia.android.model.comments.PlayerCommentsData;
import com.teldavia.android.utils.NetworkErrorTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying Player's comments
 *
 */
public class PlayerCommentsFragment extends FollowPlayerFragment implements View.OnClickListener,
        OnFragmentInteraction, CommentsPageLoadedListener, AbsListView.OnScrollListener, CommentFlagClicked, CommentSeparatorClickListener, IPlayerLineView{


    /**
     * Message code that viewUpdateHandler treats as a successful news load.
     */
    protected static final int MSGNEWFEEDITEMINFO = 1;
    /**
     * Zero-based page number sent with each comments request; it advances only after a non-empty
     * page arrives.
     */
    private int mCurrentPage = 0;
    /**
     * Set while a comments request is in flight, so scroll events and repeated visibility calls do
     * not start a second request for the same page.
     */
    private boolean isLoading = false;
    /**
     * Set once a page arrives empty, after which onScroll stops asking for more.
     */
    private boolean isLastPage = false;
    /**
     * When true, the next loaded page is treated as a freshly posted comment: only its first item
     * is inserted at the top and the page counter stays put.
     */
    private boolean isNeedUpdateAfterNewCommentPosted = false;
    private ArrayList<CommentItem> comments;
    private CommentsAdapter mCommentsAdapter;
    private ListView mLvComments;
    private ProgressBar pbComments;
    /**
     * Data of the last regular page; onScroll reads its nextItems, so before the first page
     * arrives the check throws and is caught there.
     */
    private PlayerCommentsData playerCommentsData;
    private PlayerCommentsTask playerCommentsTask;
    private String playerId;

    private TextView empty;

    /**
     * News id of the clicked separator, passed on to NewsItemActivity.
     */
    private String selectedCommentItem = "";

    /**
     * Accumulated player news for the separator jump; tempList holds the latest batch handed over
     * by the thread.
     */
    private ArrayList<NewsItem> playerNewsList = new ArrayList<NewsItem>();
    private List<NewsItem> tempList = new ArrayList<NewsItem>();


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is visible when first + visible reaches the total, e.g. first 15, visible
        // 5, total 20 gives 20 >= 20 and loads page mCurrentPage.
        try {
            if (mLvComments.getAdapter() != null && mLvComments.getAdapter().getCount() != 0){
                final int lastItem = firstVisibleItem + visibleItemCount;
                // A nextItems value of "0" from the server also stops paging, even before an empty
                // page is seen.
                if (lastItem >= totalItemCount && !isLoading && !isLastPage && !"0".equals(playerCommentsData.nextItems.trim())) {
                    isLoading = true;
                    pbComments.setVisibility(View.VISIBLE);
                    loadNextCommentsPage(mCurrentPage);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

        @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
            // The list listens to its own scrolling, so paging is driven entirely by onScroll.
            View rootView = inflater.inflate(R.layout.fragment_player_comments, null);

            mLvComments = (ListView) rootView.findViewById(R.id.player_comment_list);
            pbComments = (ProgressBar) rootView.findViewById(R.id.pbComments);

            empty =(TextView) rootView.findViewById(R.id.empty);

            mLvComments.setOnScrollListener(this);

            return rootView;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Only the first-page task is tracked here. isLoading is cleared only if cancel succeeds;
        // otherwise the task's own callback still resets it.
        if (playerCommentsTask != null && !playerCommentsTask.isCancelled())  {
            if (playerCommentsTask.cancel(true)) {
                isLoading = false;
            }
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here rather than in onCreateView; it is attached to the list only
        // when the first page arrives.
        comments = new ArrayList<>();
        mCommentsAdapter = new CommentsAdapter(getActivity(), imageLoader, getDisplayImageOptionsForComments());
        mCommentsAdapter.setCommentFlagClickListener(this);
        mCommentsAdapter.setmCommentSeparatorClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super, so the result of PostCommentActivity (request 302) is not read
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private DisplayImageOptions getDisplayImageOptionsForComments() {
        // Avatars use the no-image drawable while loading, for an empty URI and on failure. They
        // are cached in memory and on disk, decoded with power-of-two subsampling and RGB_565 (2
        // bytes per pixel instead of 4), and drawn with rounded corners of radius 67.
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

    private void loadPlayerCommentsList(){
        // The player id is re-read from the host activity's extras on each call; without extras
        // the previous id is kept.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            playerId = bundle.getString("SELECTED_PLAYER_ITEM");
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Requests page mCurrentPage, so a later visibility call after a loaded page asks for the
        // following page.
        playerCommentsTask = new PlayerCommentsTask(getActivity(),this.playerId, null, String.valueOf(mCurrentPage), this);
        playerCommentsTask.execute();
        pbComments.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentVisible(){
        loadPlayerCommentsList();
    }

    private void retryPlayerCommentsRequest(){
        // Shows at most one dialog at a time and only while attached; both buttons just dismiss it
        // and clear mDialog so a later call can show it again.
        if (isAdded()) {
            if (mDialog == null) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                mBuilder.setTitle(R.string.app_name);
                mBuilder.setMessage(R.string.retry_data_load);
                mBuilder.setIcon(android.R.drawable.ic_dialog_info);
                addSendFeedbackButton(mBuilder);
                mBuilder.setNeutralButton(R.string.btn_retry,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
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
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnComment:
                // The player id is forwarded so the posted comment is attached to the same player.
                Intent intent = new Intent(getActivity(), PostCommentActivity.class);
                intent.putExtra("SELECTED_PLAYER_ITEM", playerId);
                startActivityForResult(intent, 302);
                break;
        }
    }

    @Override
    public void onCommentsPageLoaded(final PlayerComments playerComments) {
        // Any callback ends the loading state and hides the spinner, whether or not the page had
        // comments.
        mLvComments.setVisibility(View.VISIBLE);
        pbComments.setVisibility(View.GONE);
        isLoading = false;
        try {
            // Add the loaded page if it has comments
            if (playerComments.playerCommentsData != null && playerComments.playerCommentsData.comments.size() > 0) {
                mCommentsAdapter.setPlayerId(playerId);
                // The isSeparator flag is cleared so the inserted comment shows without a section
                // header; the insert is posted to the list so the adapter changes on the list's
                // own message queue, and the selection then jumps to the top.
                if (isNeedUpdateAfterNewCommentPosted) {
                    playerComments.playerCommentsData.comments.get(0).isSeparator = false;
                    // Currently added comment added top of the list
                    mLvComments.post(new Runnable() {
                        @Override
                        public void run() {
                            mCommentsAdapter.addItemOnTopOfList(playerComments.playerCommentsData.comments.get(0));
                            mLvComments.setSelectionAfterHeaderView();
                        }
                    });
                    isNeedUpdateAfterNewCommentPosted = false;
                } else {
                    // Keeping playerCommentsData here lets onScroll read nextItems for the
                    // following page.
                    comments = playerComments.playerCommentsData.comments;
                    playerCommentsData = playerComments.playerCommentsData;
                    initCommentsList(playerComments.playerCommentsData.comments);
                    mCurrentPage ++;
                }
            } else {
                // Block further requests
                isLastPage = true;
            }
            // Setting the adapter only once keeps the scroll position while later pages are
            // appended.
            if (mLvComments.getAdapter() == null) {
                mLvComments.setAdapter(mCommentsAdapter);
            }
        } catch (NullPointerException e) {
            // Catches a missing comments list or a null newsItemId met while grouping, so a bad
            // page only leaves the list as it was.
            e.printStackTrace();
        }
    }

    private void loadNextCommentsPage(int currentPage) {
        Log.d(TAG, "page: " + currentPage);
        // This task is not stored in playerCommentsTask, so onPause does not cancel it.
        PlayerCommentsTask commentsTask = new PlayerCommentsTask(getActivity(), playerId,
                null, String.valueOf(currentPage), this);
        commentsTask.execute();
    }

    /**
     * Groups one page by newsItemId, in the order each id first appears, with the added flag on
     * each CommentItem marking what is already placed. Comments on the player itself (newsItemId
     * equal to playerId) come first with no header. Every other id gets a section header taken
     * from its first comment, followed by all comments with that id. Id "0" marks general
     * comments. For example, ids [A, 0, A, B] become header A, A, A, header 0, 0, header B, B.
     */
    private void initCommentsList(ArrayList<CommentItem> comments) {
        ArrayList<CommentItem> items = new ArrayList<CommentItem>();
        for (CommentItem item : comments) {
            // Resets the marker because the same CommentItem objects may have been through this
            // method before.
            item.added = false;
            items.add(item);
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).newsItemId.equals(playerId)){
                items.get(i).setGeneralComment(false);
                mCommentsAdapter.addItem(items.get(i));
                items.get(i).added = true;
            }
        }

        for (int i = 0; i < items.size(); i++) {
            String selNewsId = items.get(i).newsItemId;
            if (items.get(i).newsItemId.equals("0")) { //0 is for general comments
                items.get(i).setGeneralComment(true);
                if (!items.get(i).added) {
                    mCommentsAdapter.addSectionHeaderItem(items.get(i));
                    mCommentsAdapter.addItem(items.get(i));
                    items.get(i).added = true;
                }

                // Pulls every later general comment into the same section so they are not split by
                // other groups.
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).newsItemId.equals("0") && !items.get(j).added) {
                        mCommentsAdapter.addItem(items.get(j));
                        items.get(j).added = true;
                        items.get(j).setGeneralComment(true);
                    }
                }
            } else {
                if (!items.get(i).added) {
                    mCommentsAdapter.addSectionHeaderItem(items.get(i));
                    mCommentsAdapter.addItem(items.get(i));
                    items.get(i).added = true;
                }
                // Pulls every other comment on the same news id under this header, whatever its
                // position in the page.
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).newsItemId.equals(selNewsId) && !items.get(j).added) {
                        mCommentsAdapter.addItem(items.get(j));
                        items.get(j).added = true;
                    }
                }
            }
        }
        // A single refresh after all adds, rather than one per item.
        mCommentsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentFlagClicked(String commentId) {
    }

    @Override
    public void onCommentSeparatorClicked(String cmntnewsId) {
        // Remembered so NewsItemActivity can be told which comment section was opened.
        selectedCommentItem = cmntnewsId;
        loadPlayerNewsList("0");

    }

    private void loadPlayerNewsList(String pageNo) {
        // The running flag is static on the thread class, so a click while any such thread runs is
        // ignored.
        if (!PlayerLineInfoThread.allreadyRunning) {
            PlayerLineInfoThread newsInfoThread = new PlayerLineInfoThread(this, 6, playerId );
            newsInfoThread.pageNo = pageNo;
            newsInfoThread.start();

            /*
            * show wait only for initial load. load more indicator must be
            * shown close to list
            * first page
            */
            if (Integer.valueOf(pageNo) == 0) {
                playerNewsList.clear();
                mLvComments.setVisibility(View.GONE);
                pbComments.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void UpdateArray(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage){
        // Success needs both a non-null result and the thread's static error flag unset; either
        // result is passed on as a Message so views are updated in viewUpdateHandler rather than
        // in this method.
        if (FeedItems != null && PlayerLineInfoThread.isError == false) {
            if(tempList != null ){
                tempList.clear();
            }
            // Unchecked cast: the thread is expected to deliver a List of NewsItem.
            tempList = (List<NewsItem>) FeedItems;
            Message m = new Message();
            m.what = MSGNEWFEEDITEMINFO;
            viewUpdateHandler.sendMessage(m);

        } else {
            Message m = new Message();
            // No case handles this code. A failure only hides the progress and shows the comment list.
            m.what = PLAYER_NEWS_FAILED;
            viewUpdateHandler.sendMessage(m);
        }
    }

    private static final int PLAYER_NEWS_FAILED = 105;

    Handler viewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores messages after the fragment is detached, so views and getActivity are not
            // used without an activity.
            if (isAdded()) {
                hideProgressDialog();
                mLvComments.setVisibility(View.VISIBLE);
                pbComments.setVisibility(View.GONE);
                switch (msg.what) {
                    case MSGNEWFEEDITEMINFO:
                        updateList();
                        break;
                }
            }
        }
    };

    private void updateList(){
        Log.d(TAG, "updateList");
        // A trailing "more" marker from an earlier batch is dropped before appending, so it never
        // sits mid-list.
        if(hasMoreItem()) {
            playerNewsList.remove(
                    playerNewsList.size()-1);
        }
        for (NewsItem item : tempList) {
            playerNewsList.add(item);
        }
        // With no news the user simply stays on the comments list that the handler has just
        // re-shown.
        if (playerNewsList != null && !playerNewsList.isEmpty()) {
            Intent detailsIntent = new Intent(getActivity(), NewsItemActivity.class);
            // FROM_ACTIVITY is copied from the host's extras; this assumes the host activity was
            // started with extras.
            detailsIntent.putExtra("FROM_ACTIVITY", getActivity().getIntent().getExtras().getInt("FROM_ACTIVITY"));
            detailsIntent.putExtra("NEWS_ITEM_INDEX", 0);
            detailsIntent.putExtra("EXTRA_NEWS_FOR", 3);
            detailsIntent.putExtra("EXTRA_PAGE_NUMBER", 0);
            detailsIntent.putExtra("selected_comment_item_key", selectedCommentItem);
			detailsIntent.putExtra("EXTRA_PLAYER_ID", playerId);
            startActivity(detailsIntent);
        }
    }

    /**
     * True only when the list's last entry is a "more items" marker.
     */
    private boolean hasMoreItem(){
        boolean result = false;
        if (playerNewsList != null && playerNewsList.size() > 0
                && playerNewsList.get(playerNewsList.size() - 1).isMoreItem) {
            result = true;
        }
        return result;
    }
}

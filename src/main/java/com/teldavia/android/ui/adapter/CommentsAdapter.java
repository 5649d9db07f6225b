/*
 * Backs a ListView of comments for one player. It turns CommentItem rows into comment,
 * group-header or native-ad views, and in news-only mode it turns NewsListItem entries into news
 * rows. Callers fill the lists through the add methods, then getCount and getType decide which
 * list and which layout each position uses, and getView binds the row. Binding an ad row stores
 * its holder in a shared field, and the Flurry, internal-ad and error helpers then write to that
 * field, so they act on the row bound most recently. Tapping a comment's date area records that
 * comment and opens an options popup, and the chosen action comes back through onMenuItemClick to
 * the registered callback.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.flurry.android.ads.FlurryAdNative;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.listener.CommentGroupClickListener;
import com.teldavia.android.listener.CommentOptionsCallback;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.utils.CommentEntityUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.FLurryAdsHelper;
import com.teldavia.android.utils.ads.InternalAdsHelper;
import com.teldavia.android.utils.ads.MaxAdsHelper;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.spanable.LinkTouchMovementMethod;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adapter for a player's comment list. It mixes comment rows, section headers, ad rows and, in
 * news-only mode, player news rows. mItemTypes is kept in step with mData by every comment and
 * header insert or removal. Player news entries are not recorded in mItemTypes.
 */
public class CommentsAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener {

    private static final String TAG = CommentsAdapter.class.getSimpleName();
    /**
     * Compared with a prediction's direction. Only an exact match shows the "higher" icon; any
     * other non-blank direction shows the "lower" icon.
     */
    private static final String PREDICTION_DIRECTION_HIGHER = "more";

    /**
     * Row kinds returned by getType and switched on in getView. TYPE_ITEM and TYPE_SEPARATOR are
     * also the values stored in mItemTypes.
     */
    public static final int TYPE_ITEM = 0;

    public static final int TYPE_SEPARATOR = 1;
    /**
     * Never stored in mItemTypes. getType derives it from the ad flags on the CommentItem itself.
     */
    private static final int TYPE_ADS = 2;
    public static final int TYPE_PLAYER_NEWS_ITEM = 3;
    /**
     * Rows shown only in news-only mode. getCount and getView index this list directly by
     * position.
     */
    private ArrayList<NewsListItem> mPlayerNews = new ArrayList<NewsListItem>();
    private ArrayList<CommentItem> mData = new ArrayList<CommentItem>();
    /**
     * Holds the mData index each header had when addSectionHeaderItem ran. Inserts at the top or
     * at an index, and removals, do not shift these values.
     */
    private TreeSet<Integer> mSectionHeader = new TreeSet<Integer>();
    /**
     * Runs parallel to mData: entry i says whether mData row i is a header or a plain comment.
     * Every mData insert or removal must touch the same index here, or getType reads the wrong
     * kind.
     */
    private ArrayList<Integer> mItemTypes = new ArrayList<Integer>();
    /**
     * Ids of comments whose flag change is still pending. completeItemFlagUpdating drops an id
     * once its update finishes.
     */
    private Set<String> mFlagUpdatingItemIds = new HashSet<String>();
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private Context mContext;
    private String mPlayerName;
    private String mPlayerId;
    private boolean displayNewsOnly;
    private PlayerLineDatabaseAdapter mDbAdapter;
    private AppCompatActivity mActivity;
    private CommentItem mCurrentComment;
    /**
     * Holder of the ad row bound most recently in getView. showFlurryAds, showFlurryAdsError,
     * showListItem and the error helpers all write through this field rather than through a
     * parameter, so they must run right after getView assigns it for the intended row.
     */
    private AdsItemHolder adsItemHolder;
    /**
     * Created in setActivity, so internal ad rows can only be bound after that call.
     */
    InternalAdsHelper adsHelper;
    private DisplayImageOptions mDisplayImageOptions;
    private CommentGroupClickListener mCommentGroupClickListener;
    private CommentOptionsCallback mCommentOptionsCallback;

    public CommentsAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mImageLoader = imageLoader;
        mDisplayImageOptions = displayImageOptions;
        // Only constructed here. Each lookup opens the adapter before its query and closes it
        // afterwards.
        mDbAdapter = new PlayerLineDatabaseAdapter(mContext);
    }

    public void setDisplayNewsOnly(boolean value) {
        displayNewsOnly = value;
    }

    public ArrayList<NewsListItem> getPlayerNews() {
        return mPlayerNews;
    }

    public void setPlayerName(String playerName) {
        this.mPlayerName = playerName;
    }

    public void setCommentOptionsCallback(CommentOptionsCallback callback) {
        mCommentOptionsCallback = callback;
    }

    /**
     * Must run before comment rows or the options popup are shown, because both resolve colors
     * against mActivity. It must also run before internal ads are bound, because adsHelper is
     * created here.
     */
    public void setActivity(AppCompatActivity activity) {
        mActivity = activity;
        adsHelper = new InternalAdsHelper(mActivity);
    }

    public void setmCommentGroupClickListener(CommentGroupClickListener listener) {
        mCommentGroupClickListener = listener;
    }

    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    /**
     * Appends without notifyDataSetChanged, so callers can batch adds and refresh the list
     * themselves.
     */
    public void addItem(final CommentItem item) {
        mData.add(item);
        mItemTypes.add(TYPE_ITEM);
    }

    public void addPlayerNewsItem(final NewsListItem item) {
        mPlayerNews.add(item);
    }

    /**
     * Walks mItemTypes with an explicit iterator so entries can be removed during the loop without
     * a ConcurrentModificationException.
     */
    private void clearPlayerNewsItemTypes() {
        Iterator<Integer> iterator = mItemTypes.iterator();
        while (iterator.hasNext()) {
            int value = iterator.next();
            if (value == TYPE_PLAYER_NEWS_ITEM) {
                iterator.remove();
            }
        }
    }

    /**
     * Unlike addItem, this refreshes the list at once. It shifts every existing row down by one in
     * both mData and mItemTypes.
     */
    public void addItemOnTopOfList(final CommentItem item) {
        mData.add(0, item);
        mItemTypes.add(0, TYPE_ITEM);
        notifyDataSetChanged();
    }

    /**
     * The index must be in 0..mData.size(). Otherwise mData.add throws before mItemTypes is
     * touched, so the two lists stay aligned. No refresh is triggered.
     */
    public void addItemToIndex(final int index, final CommentItem item) {
        mData.add(index, item);
        mItemTypes.add(index, TYPE_ITEM);
    }

    /**
     * The header's own index is recorded before the add: with 3 rows already present, the header
     * lands at index 3 and 3 is stored. isNewsItem is set to true on every header added this way.
     */
    public void addSectionHeaderItem(final CommentItem item) {
        mSectionHeader.add(mData.size());
        item.isNewsItem = true;
        mData.add(item);
        mItemTypes.add(TYPE_SEPARATOR);
    }

    /**
     * Removes the same index from both lists so they stay aligned, then refreshes the list.
     */
    public void removeItemFromIndex(final int index) {
        mData.remove(index);
        mItemTypes.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy. Changes made through it bypass mItemTypes.
     */
    public ArrayList<CommentItem> getComments() {
        return mData;
    }

    /**
     * News-only mode wins for positions inside the news list. Otherwise an ad flag on the comment
     * outranks the stored type. For example, with displayNewsOnly false, a row whose stored type
     * is TYPE_SEPARATOR but whose item has isInternalAds true yields TYPE_ADS.
     */
    public int getType(int position) {
        if (position < mPlayerNews.size() && displayNewsOnly) {
            return TYPE_PLAYER_NEWS_ITEM;
        }
        if (mData.get(position).isShowFlurryAds() || mData.get(position).isInternalAds() || mData.get(position).isShowMopubAd()) {
            return TYPE_ADS;
        } else {
            return mItemTypes.get(position) == TYPE_SEPARATOR ? TYPE_SEPARATOR : TYPE_ITEM;
        }
    }

    @Override
    public int getCount() {
        // The count follows the mode, so calling setDisplayNewsOnly changes which list drives the
        // positions. The list needs a refresh after switching.
        if (displayNewsOnly) {
            return mPlayerNews.size();
        } else {
            return mData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so a row's id changes whenever rows are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View true_view;
        ViewHolderItem holderItems = null;
        ViewHolderSeparator holderSeparator = null;
        // Each case below checks the recycled view's tag type before reusing it, because the
        // convertView passed in may come from a different row kind.
        int type = getType(position);
        Log.d(TAG, "comments getView called for position " + position);
        switch (type) {
            case TYPE_ITEM:
                final CommentItem item =  mData.get(position);
                if (convertView != null && convertView.getTag() instanceof ViewHolderItem) {
                    holderItems = (ViewHolderItem) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.player_comment_item_1, null, false);
                    holderItems = new ViewHolderItem();
                    holderItems.username = (TextView) convertView.findViewById(R.id.comment_user);
                    holderItems.timestamp = (TextView) convertView.findViewById(R.id.comment_time);
                    holderItems.comment = (TextView) convertView.findViewById(R.id.comment_text);
                    holderItems.userImage = (ImageView) convertView.findViewById(R.id.user_photo);
                    holderItems.ivProLabel = (ImageView) convertView.findViewById(R.id.iv_pro_label);
                    holderItems.ivCommentOptions = (ImageView) convertView.findViewById(R.id.iv_comment_options);
                    holderItems.llDateAndOptionsContainer = (LinearLayout) convertView.findViewById(R.id.ll_date_and_options_container);
                    holderItems.llPredictionBarValue = (LinearLayout) convertView.findViewById(R.id.ll_prediction_bar_value);
                    holderItems.tvPredictionWeek = (TextView) convertView.findViewById(R.id.tv_prediction_week);
                    holderItems.tvPredictionValue = (TextView) convertView.findViewById(R.id.tv_prediction_value);
                    holderItems.ivPredictionType = (ImageView) convertView.findViewById(R.id.iv_prediction_type);
                    convertView.setTag(holderItems);
                }
                // Even a null avatar goes through the image loader, so a recycled view does not
                // keep the previous user's photo. The display options decide what is shown when
                // there is no image.
                if(item.userAvatar == null) {
                    mImageLoader.displayImage(null, holderItems.userImage, mDisplayImageOptions);
                }else {
                    mImageLoader.displayImage(item.userAvatar, holderItems.userImage, mDisplayImageOptions);
                }
                holderItems.username.setText("@" + item.username);
                // Returning false leaves the touch to the TextView's own handling. The profile
                // opens on ACTION_UP only.
                holderItems.username.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.setPressed(true);
                            Utils.openUserProfile(mContext, item.memberId);
                        }
                        return false;
                    }
                });
                // mCurrentComment is set before the popup opens, because onMenuItemClick and the
                // flag lookup in showCommentOptions both read it later.
                holderItems.llDateAndOptionsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentComment = item;
                        showCommentOptions(v, mCurrentComment);
                    }
                });
                // Returning true consumes every touch on the photo, so no other handling on that
                // view sees it. The profile opens on ACTION_UP.
                holderItems.userImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.setPressed(true);
                            Utils.openUserProfile(mContext, item.memberId);
                        }
                        return true;
                    }
                });
                holderItems.timestamp.setText(Utils.getFormattedElapsedTimePeriod(item.postDate));
                // The plain comment is set first so the highlighter below can read it back. If
                // highlighting returns null, the plain text stays.
                holderItems.comment.setText(item.comment);
                holderItems.ivProLabel.setVisibility(item.isPro ? View.VISIBLE : View.GONE);
                SpannableStringBuilder spanableText = CommentEntityUtils.getCommentWithHighlightedUsers(mContext, holderItems.comment.getText().toString(), item.getCommentEntities());
                if (spanableText != null) {
                    holderItems.comment.setText(spanableText);
                }
                // Needed so the highlighted user spans react to touches.
                holderItems.comment.setMovementMethod(new LinkTouchMovementMethod());
                // Loads images for the highlighted users into the comment view. It receives
                // spanableText even when that value is null.
                CommentEntityUtils.loadImageForUser(mContext, spanableText, item.getCommentEntities(), holderItems.comment);
                // The options icon turns red when the local database already holds a flag for this
                // comment id. Otherwise the filter is cleared so a recycled row does not keep the
                // red tint.
                mDbAdapter.open();
                if (mDbAdapter.isFlaggedCommentExist(item.id)) {
                    holderItems.ivCommentOptions.setColorFilter(
                            ContextCompat.getColor(mActivity, android.R.color.holo_red_dark),
                            android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else {
                    holderItems.ivCommentOptions.clearColorFilter();
                }
                mDbAdapter.close();
                //show comment prediction data at the right part of the list item
                if (item.commentPrediction != null) {
                    // A null, empty or whitespace-only week hides the label. A week of "7" shows
                    // "Week 7".
                    if (null != item.commentPrediction.week && !"".equals(item.commentPrediction.week.trim())) {
                        String predictionWeek = item.commentPrediction.week;
                        holderItems.tvPredictionWeek.setVisibility(View.VISIBLE);
                        holderItems.tvPredictionWeek.setText("Week " + predictionWeek);
                    } else {
                        holderItems.tvPredictionWeek.setVisibility(View.GONE);
                    }
                    // A missing value shows as empty text rather than the value left from a
                    // recycled row.
                    String predictionValue = "";
                    if (item.commentPrediction.value != null) {
                        predictionValue = item.commentPrediction.value;
                    }
                    // The icon is hidden first and shown again only for a non-blank direction, so
                    // recycled rows always reset.
                    holderItems.ivPredictionType.setVisibility(View.GONE);
                    holderItems.tvPredictionValue.setText(predictionValue);
                    if (null != item.commentPrediction.direction && !"".equals(item.commentPrediction.direction.trim())) {
                        holderItems.ivPredictionType.setVisibility(View.VISIBLE);
                        if (item.commentPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
                            holderItems.ivPredictionType.setImageResource(R.drawable.predicted_higher_icon);
                        } else {
                            holderItems.ivPredictionType.setImageResource(R.drawable.predicted_lower_icon);
                        }
                    } else {
                        holderItems.ivPredictionType.setVisibility(View.GONE);
                    }
                } else {
                    // Without prediction data, all three prediction views are reset, because the
                    // holder may come from a row that had a prediction.
                    holderItems.tvPredictionWeek.setVisibility(View.GONE);
                    holderItems.tvPredictionValue.setText("");
                    holderItems.ivPredictionType.setVisibility(View.GONE);
                }
                true_view =  convertView;
                break;
            case TYPE_SEPARATOR:
                final CommentItem commentItem = mData.get(position);
                if (convertView != null && convertView.getTag() instanceof ViewHolderSeparator) {
                    holderSeparator = (ViewHolderSeparator) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.comments_lv_separator, null);
                    holderSeparator = new ViewHolderSeparator();
                    holderSeparator.llSeparatorMain = (LinearLayout) convertView.findViewById(R.id.ll_separator_main);
                    holderSeparator.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holderSeparator.tvPlayerName = (TextView)convertView.findViewById(R.id.tv_player_name);
                    holderSeparator.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                    holderSeparator.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    convertView.setTag(holderSeparator);
                }
                // Final copy so the touch listener can read the player name label.
                final ViewHolderSeparator viewHolderSeparator = holderSeparator;
                String title;
                int resId;
                // General-comment headers show the player's name, dark title text, the general
                // logo and the comment's own post date. News headers hide the name, use white
                // title text and the news icon, and prefer the news item's creation date over the
                // post date.
                if(commentItem.isGeneralComment()) {
                    title = mContext.getString(R.string.general_comments_text);
                    viewHolderSeparator.tvPlayerName.setText(mPlayerName);
                    viewHolderSeparator.tvPlayerName.setVisibility(View.VISIBLE);
                    viewHolderSeparator.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_darker_grey));
                    viewHolderSeparator.tvDate.setText(Utils.getFormattedElapsedTimePeriod(commentItem.postDate));
                    resId = R.drawable.general_comment_logo_03;
                }else {
                    viewHolderSeparator.tvPlayerName.setVisibility(View.GONE);
                    viewHolderSeparator.tvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                    title = commentItem.newsItemTitle;
                    if(commentItem.newsItemCreatedDate != null) {
                        viewHolderSeparator.tvDate.setText(Utils.getFormattedElapsedTimePeriod(commentItem.newsItemCreatedDate));
                    }else {
                        viewHolderSeparator.tvDate.setText(Utils.getFormattedElapsedTimePeriod(commentItem.postDate));
                    }
                    resId = R.drawable.news_group_icon;
                }
                viewHolderSeparator.tvTitle.setText(title);
                viewHolderSeparator.ivLogo.setImageResource(resId);
                // On ACTION_UP, a general header logs a navigation event and opens the player
                // profile with the player id and the displayed name. A news header logs a
                // different event and passes the news id to the group click listener, which must
                // be set by then. Returning false lets the touch continue to normal handling.
                holderSeparator.llSeparatorMain.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.setPressed(true);
                            if(commentItem.isGeneralComment()) {
                                PLTrackingHelper trackingHelper = new PLTrackingHelper(mContext);
                                Map<String, String> trackingData = new HashMap<String, String>();
                                trackingData.put("label", commentItem.newsItemTitle);
                                trackingData.put("id", mPlayerId);
                                trackingData.put("sourceID", mPlayerId);
                                trackingData.put("sourceName", commentItem.nameSource);
                                trackingHelper.trackEvent("NavCommentsToProfile", "Navigation", null, null);
                                Intent intent = new Intent(mContext, PlayerProfileItemActivity.class);
                                intent.putExtra("SELECTED_PLAYER_ITEM", mPlayerId);
                                intent.putExtra("SELECTED_PLAYER_NAME", viewHolderSeparator.tvPlayerName.getText().toString());
                                mContext.startActivity(intent);
                            }else {
                                PLTrackingHelper trackingHelper = new PLTrackingHelper(mContext);
                                Map<String, String> trackingData = new HashMap<String, String>();
                                trackingData.put("label", commentItem.newsItemTitle);
                                trackingData.put("id", commentItem.newsItemId);
                                trackingData.put("sourceName", commentItem.nameSource);
                                trackingHelper.trackEvent("NavCommentsToItem", "Navigation", null, null);
                                Log.d(TAG, "newsId: " + commentItem.newsItemId);
                                mCommentGroupClickListener.onCommentGroupClick(commentItem.newsItemId);
                            }
                        }
                        return false;
                    }
                });
                true_view =  convertView;
                break;
            case TYPE_ADS:
                // The ad layout is inflated once per recycled view, but its child views are looked
                // up again on every bind.
                if (convertView != null && convertView.getTag() instanceof AdsItemHolder) {
                    adsItemHolder = (AdsItemHolder) convertView.getTag();
                } else {
                    convertView = ((LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.list_flurry_ads_comment_item, null);
                    adsItemHolder = new AdsItemHolder();
                    convertView.setTag(adsItemHolder);
                }
                adsItemHolder.mLlAdsBanner = (LinearLayout) convertView.findViewById(R.id.ll_ad_container);
                adsItemHolder.mLlAdsMainData = (LinearLayout) convertView.findViewById(R.id.ll_ads_main_data);
                adsItemHolder.mTvAdsHeadline = (TextView) convertView.findViewById(R.id.tv_ads_headline);
                adsItemHolder.mTvAdsSummary = (TextView) convertView.findViewById(R.id.tv_ads_summary);
                adsItemHolder.mTvAdsCallToAction = (TextView) convertView.findViewById(R.id.tv_ads_call_to_action);
                adsItemHolder.mTvAdsBranding = (TextView) convertView.findViewById(R.id.tv_tv_ads_branding_title);
                adsItemHolder.mIvMainLogo = (ImageView) convertView.findViewById(R.id.iv_main_ads_image);
                adsItemHolder.mIvBrandingLogo = (ImageView) convertView.findViewById(R.id.iv_ads_branding_logo);
                adsItemHolder.mTvFlurryError = (TextView) convertView.findViewById(R.id.tv_flurry_error);
                // Only one ad source is shown per row, checked in this order: Flurry, then MAX,
                // then internal.
                if (mData.get(position).isShowFlurryAds()) {
                    adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
                    adsItemHolder.mLlAdsMainData.setVisibility(View.VISIBLE);
                    FlurryAdNative flurryAdNative = mData.get(position).getFlurryAdNative();
                    if (flurryAdNative != null) {
                        showFlurryAds(flurryAdNative);
                    } else {
                        // Only positive error codes are shown. A zero or negative code makes no
                        // change to the row.
                        int errorCode = mData.get(position).getFlurryAdErrorCode();
                        if (errorCode > 0) {
                            showFlurryAdsError(errorCode);
                        }
                    }
                } else if (mData.get(position).isShowMopubAd()) {
                    adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
                    adsItemHolder.mLlAdsMainData.setVisibility(View.GONE);
                    // The MAX ad is rendered into a freshly built native view on every bind.
                    MaxAd ad = mData.get(position).getMaxAd();
                    if(ad != null) {
                        Log.d(TAG, "MoPub(MAX) ad at position " + position);
                        MaxNativeAdView nativeAdView = MaxAdsHelper.buildMaxNativeAdView(mContext);
                        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(ad.getAdUnitId(), mContext);
                        nativeAdLoader.render(nativeAdView, ad);
                        // The banner container is expected to hold two fixed children, so a third
                        // child is the native view from an earlier bind. It is removed before the
                        // new view is added. For example, a recycled row with 3 children drops
                        // index 2 and ends with 3 again.
                        if(adsItemHolder.mLlAdsBanner.getChildCount() == 3) {
                            adsItemHolder.mLlAdsBanner.removeViewAt(2);
                        }
                        adsItemHolder.mLlAdsBanner.addView(nativeAdView);
                    }else{
                        Log.d(TAG, "MoPub(MAX) Ad native is null");
                    }
                }else if(mData.get(position).isInternalAds()) {
                    Log.d(TAG, "show internal ad");
                    adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
                    adsItemHolder.mLlAdsMainData.setVisibility(View.VISIBLE);
                    PLAdsItem plAdsItem = mData.get(position).getPlAdsItem();
                    if (plAdsItem != null) {
                        showInternalAdsItem(adsItemHolder, plAdsItem);
                    } else {
                        // With no internal ad item, the whole ad row collapses.
                        showListItem(false);
                    }
                }
                true_view =  convertView;
                break;
            case TYPE_PLAYER_NEWS_ITEM:
                PlayerNewsItemHolder holderPlayerNewsItem = null;
                if (convertView != null && convertView.getTag() instanceof PlayerNewsItemHolder) {
                    holderPlayerNewsItem = (PlayerNewsItemHolder) convertView.getTag();
                } else {
                    holderPlayerNewsItem = new PlayerNewsItemHolder();
                    convertView = ((LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.player_news_list_item, null);
                    holderPlayerNewsItem.mTvNewsTitle = (TextView)convertView.findViewById(R.id.tv_news_title);
                    holderPlayerNewsItem.mTvNewsDescription = (TextView)convertView.findViewById(R.id.tv_news_description);
                    holderPlayerNewsItem.mTvNewsDate = (TextView)convertView.findViewById(R.id.news_date);
                }
                // Title, details and a month-day date all come from the news entry at this
                // position.
                holderPlayerNewsItem.mTvNewsTitle.setText(mPlayerNews.get(position).title);
                holderPlayerNewsItem.mTvNewsDescription.setText(mPlayerNews.get(position).details);
                holderPlayerNewsItem.mTvNewsDate.setText(Utils.getMMMDD(mPlayerNews.get(position).time));
                // The tag is set on every bind, for new and recycled views alike.
                convertView.setTag(holderPlayerNewsItem);
                true_view =  convertView;
                break;
            // getType returns only the four handled kinds, so this branch just passes convertView
            // through.
            default:
                true_view =  convertView;
        }
        return true_view;
    }

    /**
     * Shows the error text in the ad row only when the ad-error preference is on. Otherwise the ad
     * row collapses.
     */
    private void showMoPubAdsError(String error) {
        boolean showErrors = SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_ADS_ERRORS);
        if (showErrors) {
            adsItemHolder.mLlAdsBanner.setVisibility(View.VISIBLE);
            adsItemHolder.mLlAdsMainData.setVisibility(View.GONE);
            adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
            adsItemHolder.mTvFlurryError.setVisibility(View.VISIBLE);
            adsItemHolder.mTvFlurryError.setText("MoPub: " + error);

        } else {
            showListItem(false);
        }
    }

    /**
     * Removing an id that is not in the set has no effect.
     */
    public void completeItemFlagUpdating(String id) {
        mFlagUpdatingItemIds.remove(id);
    }

    /**
     * Leaves player news alone, since clearPlayerNews handles that list. Does not refresh the
     * list.
     */
    public void clear() {
        if (mData != null && !mData.isEmpty()) {
            mData.clear();
        }

        mItemTypes.clear();

        if (mSectionHeader != null && !mSectionHeader.isEmpty()) {
            mSectionHeader.clear();
        }
    }

    /**
     * Also drops any news-type entries from mItemTypes. Comment and header entries are left
     * untouched.
     */
    public void clearPlayerNews() {
        if (mPlayerNews != null && !mPlayerNews.isEmpty()) {
            mPlayerNews.clear();
        }
        clearPlayerNewsItemTypes();
    }

    /**
     * Cached child views of a header row, stored as the row view's tag.
     */
    public static class ViewHolderSeparator {
        public TextView tvTitle;
        public TextView tvDate;
        public ImageView ivLogo;
        public LinearLayout llSeparatorMain;
        public TextView tvPlayerName;
    }

    /**
     * Cached child views of a comment row. getView reuses a recycled view only when its tag is
     * this type.
     */
    public static class ViewHolderItem {
        public TextView username;
        public TextView timestamp;
        public TextView comment;
        public ImageView userImage;
        public ImageView ivProLabel;
        public ImageView ivCommentOptions;
        public LinearLayout llDateAndOptionsContainer;
        public LinearLayout llPredictionBarValue;
        public TextView tvPredictionWeek;
        public TextView tvPredictionValue;
        public ImageView ivPredictionType;
    }

    /**
     * Cached child views of a player news row.
     */
    public static class PlayerNewsItemHolder {
        public TextView mTvNewsTitle;
        public TextView mTvNewsDescription;
        public TextView mTvNewsDate;
    }

    /**
     * Each asset is loaded only if the ad supplies it. The summary line limit depends on the
     * headline's current line count: 1 line allows 2 summary lines, and 2 lines allow 1. Any other
     * count, including 0 before the text is laid out, leaves the limit as it was.
     */
    private void initFlurryNativeAdsLayout(FlurryAdNative mAdNative, AdsItemHolder adsItemHolder) {
        if (mAdNative.getAsset("headline") != null) {
            mAdNative.getAsset("headline").loadAssetIntoView(adsItemHolder.mTvAdsHeadline);
        }
        if (mAdNative.getAsset("summary") != null) {
            mAdNative.getAsset("summary").loadAssetIntoView(adsItemHolder.mTvAdsSummary);
        }
        if (mAdNative.getAsset("callToAction") != null) {
            mAdNative.getAsset("callToAction").loadAssetIntoView(adsItemHolder.mTvAdsCallToAction);
        }
        if (mAdNative.getAsset("secImage") != null) {
            mAdNative.getAsset("secImage").loadAssetIntoView(adsItemHolder.mIvMainLogo);
        }

        if (mAdNative.getAsset("secHqBrandingLogo") != null) {
            mAdNative.getAsset("secHqBrandingLogo").loadAssetIntoView(adsItemHolder.mIvBrandingLogo);
        }
        if (adsItemHolder.mTvAdsHeadline.getLineCount() == 1) {
            adsItemHolder.mTvAdsSummary.setMaxLines(2);
        } else if (adsItemHolder.mTvAdsHeadline.getLineCount() == 2) {
            adsItemHolder.mTvAdsSummary.setMaxLines(1);
        }
    }

    /**
     * Collapses or restores the three main ad views together. The error label is not touched.
     */
    private void showListItem(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        adsItemHolder.mLlAdsMainData.setVisibility(visibility);
        adsItemHolder.mLlAdsBanner.setVisibility(visibility);
        adsItemHolder.mIvMainLogo.setVisibility(visibility);
    }

    /**
     * A positive code is shown with the Flurry wording, so 5 gives "Got error code 5 from Flurry".
     * showFlurryAds passes -1, which gives the not-enough-data text.
     */
    private void showFlurryErrorListItem(int error) {
        adsItemHolder.mLlAdsBanner.setVisibility(View.VISIBLE);
        adsItemHolder.mLlAdsMainData.setVisibility(View.GONE);
        adsItemHolder.mIvMainLogo.setVisibility(View.GONE);
        adsItemHolder.mTvFlurryError.setVisibility(View.VISIBLE);
        String errorText;
        if (error > 0) {
            errorText = "Got error code " + error + " from Flurry";
        } else {
            errorText = "Not enough data to display the ads.";
        }
        adsItemHolder.mTvFlurryError.setText(errorText);
    }

    /**
     * The image options are rebuilt on each call: images are cached on disk and in memory, the
     * view is reset before loading, bitmaps are down-sampled by powers of two and stored as
     * RGB_565, and corners are rounded with radius 4. The ad is drawn only if the helper allows it
     * for the current app id; otherwise the row keeps its current visibility.
     */
    private void showInternalAdsItem(AdsItemHolder adsItemHolder, PLAdsItem plAdsItem) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(4, 0)).build();
        if (adsHelper.canDisplayProAdsForCurrentAppId(plAdsItem)) {
            adsHelper.displayInternalAdsAsListItem(adsItemHolder, options, plAdsItem);
        }
    }

    /**
     * Registers the banner container as the tracking view before checking availability. If the ad
     * can be shown, its assets are loaded and the row becomes visible. Otherwise the row shows
     * error text or collapses, depending on the ad-error preference.
     */
    public void showFlurryAds(FlurryAdNative adNative) {
        adNative.setTrackingView(adsItemHolder.mLlAdsBanner);
        if (FLurryAdsHelper.isAdsAvailableToDisplay(adNative)) {
            initFlurryNativeAdsLayout(adNative, adsItemHolder);
            adsItemHolder.mTvFlurryError.setVisibility(View.GONE);
            showListItem(true);
        } else {
            Log.d(TAG, "flurry fetched but not available");
            boolean showErrors = SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_ADS_ERRORS);
            if (showErrors) {
                showFlurryErrorListItem(-1);
            } else {
                showListItem(false);
            }
        }
    }

    /**
     * The error is shown only when the ad-error preference is on. Otherwise the row collapses.
     */
    public void showFlurryAdsError(int errorCode) {
        boolean showErrors = SharedPreference.getBooleanData(mContext, SharedPreference.SHOW_ADS_ERRORS);
        if (showErrors) {
            showFlurryErrorListItem(errorCode);
        } else {
            showListItem(false);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Integer> getItemTypes() {
        return mItemTypes;
    }

    /**
     * The own-comment menu is used when the comment's member id equals the signed-in user id read
     * from preferences. Other users' comments get the reply and flag menu with green icons,
     * showing flag or unflag depending on whether the comment is already flagged locally. The flag
     * lookup reads mCurrentComment, which the click handler sets to this same item first.
     */
    private void showCommentOptions(View anchorView, CommentItem item) {
        int resId;
        final String currentUserId = SharedPreference.getData(
                mContext,
                SharedPreference.USER_ID
        );
        final PopupMenu popup = new PopupMenu(mContext, anchorView);
        popup.setOnMenuItemClickListener(CommentsAdapter.this);
        if (item.memberId.equals(currentUserId)) {
            resId = R.menu.own_comment_options_menu;
        } else {
            resId = R.menu.comment_options_menu;
        }
        popup.getMenuInflater().inflate(resId, popup.getMenu());
        if (!item.memberId.equals(currentUserId)) {
            int colorFilter = ContextCompat.getColor(mActivity, R.color.pl_green);
            popup.getMenu().findItem(R.id.action_reply).getIcon().setColorFilter(
                    colorFilter, PorterDuff.Mode.SRC_ATOP);
            popup.getMenu().findItem(R.id.action_flag).getIcon().setColorFilter(
                    colorFilter, PorterDuff.Mode.SRC_ATOP);
            popup.getMenu().findItem(R.id.action_unflag).getIcon().setColorFilter(
                    colorFilter, PorterDuff.Mode.SRC_ATOP);
            mDbAdapter.open();
            if (mDbAdapter.isFlaggedCommentExist(mCurrentComment.id)) {
                popup.getMenu().findItem(R.id.action_unflag)
                        .setVisible(true);
                popup.getMenu().findItem(R.id.action_flag)
                        .setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.action_unflag)
                        .setVisible(false);
                popup.getMenu().findItem(R.id.action_flag)
                        .setVisible(true);
            }
            mDbAdapter.close();
        } else {
            int colorFilter = ContextCompat.getColor(mActivity, R.color.pl_green);
            popup.getMenu().findItem(R.id.action_edit).getIcon().setColorFilter(
                    colorFilter, PorterDuff.Mode.SRC_ATOP);
            popup.getMenu().findItem(R.id.action_delete).getIcon().setColorFilter(
                    colorFilter, PorterDuff.Mode.SRC_ATOP);
        }
        // The helper is built from the PopupMenu's menu so that icons can be forced visible. Item
        // clicks still reach onMenuItemClick through the listener set on the popup.
        MenuPopupHelper menuHelper = new MenuPopupHelper(
                mContext, (MenuBuilder) popup.getMenu(), anchorView);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }

    /**
     * A linear scan that returns the first matching index. Rows with a null id are skipped, and 0
     * is returned when no row matches.
     */
    public int getCommentPositionById(String id) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).id != null && mData.get(i).id.equals(id)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mCommentOptionsCallback == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.action_edit:
                mCommentOptionsCallback.onCommentEditClicked(mCurrentComment);
                return false;
            case R.id.action_reply:
                mCommentOptionsCallback.onReplyClicked(mCurrentComment.username);
                return false;
            case R.id.action_delete:
                mCommentOptionsCallback.onCommentDeleteClicked(mCurrentComment.id);
                return false;
            case R.id.action_unflag:
            case R.id.action_flag:
                mCommentOptionsCallback.onCommentFlagUnflagClicked(mCurrentComment.id);
                return false;
            default:
                return false;
        }
    }
}

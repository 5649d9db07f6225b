/*
 * Backs a list that interleaves comment rows with header rows, keeping the items in mData and each
 * item's row kind in mItemTypes at the same index. Callers append with addItem and
 * addSectionHeaderItem, which do not notify the list, or prepend with addItemOnTopOfList, which
 * does. getView then reads the kind at a position to bind one of two layouts. Comment rows query
 * the flag store opened in the constructor and show an optional prediction. Header rows use the
 * player name and id from the setters and send clicks to a profile screen or to the separator
 * listener.
 */
package com.teldavia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.activity.PlayerProfileItemActivity;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.listener.CommentFlagClicked;
import com.teldavia.android.listener.CommentSeparatorClickListener;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.TreeSet;

public class CommentsAdapter extends BaseAdapter {
    private static final String TAG = CommentsAdapter.class.getSimpleName();

    /**
     * Row kinds stored in mItemTypes and returned by getType; getView switches on these two values
     * to choose the layout and holder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * Direction value that selects the higher-prediction icon; any other non-null direction, for
     * example "less", gets the lower icon.
     */
    private static final String PREDICTION_DIRECTION_HIGHER = "more";

    /**
     * Items in display order. Each add method writes this list and mItemTypes at the same index,
     * so entry i of one stays paired with entry i of the other.
     */
    private ArrayList<CommentItem> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Index in mData of each header, taken as mData.size() just before the header is appended: a
     * header, two comments and then a second header give {0, 3}.
     */
    private TreeSet<Integer> mSectionHeader = new TreeSet<>();
    private ArrayList<Integer> mItemTypes = new ArrayList<>();

    private PlayerLineDatabaseAdapter mDbAdapter;
    private CommentSeparatorClickListener mCommentSeparatorClickListener;

    private String mPlayerName;
    private String mPlayerId;

    private CommentFlagClicked mCommentFlagClickedListener;

    /**
     * The database adapter is opened once here and then queried on every comment-row bind in
     * getView to decide the flag label.
     */
    public CommentsAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mImageLoader = imageLoader;
        mDisplayImageOptions = displayImageOptions;
        mDbAdapter = new PlayerLineDatabaseAdapter(mContext);
        mDbAdapter.open();
    }

    public void setPlayerName(String playerName) {
        this.mPlayerName = playerName;
    }

    public void setCommentFlagClickListener(CommentFlagClicked commentFlagClickedListener) {
        this.mCommentFlagClickedListener = commentFlagClickedListener;
    }

    public void setmCommentSeparatorClickListener(CommentSeparatorClickListener commentSeparatorClickListener) {
        this.mCommentSeparatorClickListener = commentSeparatorClickListener;
    }

    public void setPlayerId(String playerId) {
        this.mPlayerId = playerId;
    }

    /**
     * Appends a comment row and forces isSeparator off. The list is not notified, so callers must
     * call notifyDataSetChanged after a batch of adds.
     */
    public void addItem(final CommentItem item) {
        item.isSeparator = false;
        mData.add(item);
        mItemTypes.add(TYPE_ITEM);
    }

    /**
     * Inserts at index 0 in both lists, which moves every existing row down by one position, and
     * notifies at once. Because getItemId returns the position, the ids of existing rows shift as
     * well.
     */
    public void addItemOnTopOfList(final CommentItem item) {
        mData.add(0, item);
        mItemTypes.add(0, TYPE_ITEM);
        notifyDataSetChanged();
    }

    /**
     * Records the header's index before appending it, then marks the item as a separator. Like
     * addItem, this does not notify the list.
     */
    public void addSectionHeaderItem(final CommentItem item) {
        mSectionHeader.add(mData.size());
        item.isSeparator = true;
        mData.add(item);
        mItemTypes.add(TYPE_SEPARATOR);
    }

    /**
     * Returns the backing list itself rather than a copy, so changes made through it are not
     * mirrored in mItemTypes.
     */
    public ArrayList<CommentItem> getComments() {
        return mData;
    }

    /**
     * Maps a position to a row kind read from mItemTypes; a position outside the list throws from
     * ArrayList.get.
     */
    public int getType(int position) {
        return mItemTypes.get(position) == TYPE_SEPARATOR ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final CommentItem currentItem = mData.get(position);
        int type = getType(position);

        switch (type) {
            case TYPE_ITEM:
                ViewHolderItem viewHolderItem;
                // getViewTypeCount is not overridden, so a recycled view may belong to the other
                // row kind. Checking the tag's holder class forces a fresh inflate in that case
                // instead of a failed cast.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderItem)) {
                    convertView = mInflater.inflate(R.layout.player_comment_item_1, null);
                    viewHolderItem = new ViewHolderItem();
                    viewHolderItem.username = (TextView) convertView.findViewById(R.id.comment_user);
                    viewHolderItem.timestamp = (TextView) convertView.findViewById(R.id.comment_time);
                    viewHolderItem.comment = (TextView) convertView.findViewById(R.id.comment_text);
                    viewHolderItem.flagUnflagComment = (TextView) convertView.findViewById(R.id.flag_unflag_comment);
                    viewHolderItem.flagUnflagProgressBar = (ProgressBar) convertView.findViewById(R.id.flag_unflag_progress_bar);
                    viewHolderItem.userImage = (ImageView) convertView.findViewById(R.id.user_photo);
                    viewHolderItem.llPredictionBarValue = (LinearLayout) convertView.findViewById(R.id.ll_prediction_bar_value);
                    viewHolderItem.tvPredictionWeek = (TextView) convertView.findViewById(R.id.tv_prediction_week);
                    viewHolderItem.tvPredictionValue = (TextView) convertView.findViewById(R.id.tv_prediction_value);
                    viewHolderItem.ivPredictionType = (ImageView) convertView.findViewById(R.id.iv_prediction_type);
                    convertView.setTag(viewHolderItem);
                } else {
                    viewHolderItem = (ViewHolderItem) convertView.getTag();
                }

                // A null avatar goes to the loader without mDisplayImageOptions or
                // avatarLoadingListener, so the failure placeholder below is not applied on this
                // branch.
                if (currentItem.userAvatar == null) {
                    mImageLoader.displayImage(null, viewHolderItem.userImage);
                } else {
                    mImageLoader.displayImage(currentItem.userAvatar, viewHolderItem.userImage, mDisplayImageOptions, avatarLoadingListener);
                }

                viewHolderItem.username.setText(currentItem.username);
                viewHolderItem.timestamp.setText(Utils.getFormattedElapsedTimePeriod(currentItem.postDate));
                viewHolderItem.comment.setText(currentItem.comment);

                // Listeners are reattached on every bind, not only at inflate time, so a recycled
                // row acts on the current item rather than the one it showed before.
                viewHolderItem.flagUnflagComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If no flag listener is registered, the tap does nothing.
                        if (mCommentFlagClickedListener != null) {
                            mCommentFlagClickedListener.onCommentFlagClicked(currentItem.id);
                        }
                    }
                });

                viewHolderItem.username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the name and the photo open the profile of the comment's memberId.
                        Utils.openUserProfile(mContext, currentItem.memberId);
                    }
                });

                viewHolderItem.userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openUserProfile(mContext, currentItem.memberId);
                    }
                });

                // Both branches set the text and the colour, so a recycled row never keeps the
                // previous comment's flagged look.
                if (mDbAdapter.isFlaggedCommentExist(currentItem.id)) {
                    viewHolderItem.flagUnflagComment.setText(mContext.getString(R.string.comment_flagged));
                    viewHolderItem.flagUnflagComment.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
                } else {
                    viewHolderItem.flagUnflagComment.setText(mContext.getString(R.string.comment_unflagged));
                    viewHolderItem.flagUnflagComment.setTextColor(mContext.getResources().getColor(R.color.gray_bg_color));
                }

                // A prediction shows an optional "Week N" label, a value that defaults to "", and
                // an optional direction icon.
                if (currentItem.commentPrediction != null) {
                    String predictionValue = "";
                    if (currentItem.commentPrediction.week != null) {
                        String predictionWeek = currentItem.commentPrediction.week;
                        viewHolderItem.tvPredictionWeek.setVisibility(View.VISIBLE);
                        viewHolderItem.tvPredictionWeek.setText("Week " + predictionWeek);
                    } else {
                        // A null week hides the label entirely instead of showing "Week null".
                        viewHolderItem.tvPredictionWeek.setVisibility(View.GONE);
                    }

                    if (currentItem.commentPrediction.value != null) {
                        predictionValue = currentItem.commentPrediction.value;
                    }
                    viewHolderItem.ivPredictionType.setVisibility(View.VISIBLE);
                    viewHolderItem.tvPredictionValue.setText(predictionValue);

                    // A null direction hides the icon. "more" selects the higher icon, and every
                    // other value selects the lower icon.
                    if (currentItem.commentPrediction.direction != null) {
                        viewHolderItem.ivPredictionType.setVisibility(View.VISIBLE);
                        if (currentItem.commentPrediction.direction.equals(PREDICTION_DIRECTION_HIGHER)) {
                            viewHolderItem.ivPredictionType.setImageResource(R.drawable.predicted_higher_icon);
                        } else {
                            viewHolderItem.ivPredictionType.setImageResource(R.drawable.predicted_lower_icon);
                        }
                    } else {
                        viewHolderItem.ivPredictionType.setVisibility(View.GONE);
                    }
                } else {
                    // With no prediction, every prediction view is reset so that a recycled row
                    // shows nothing stale.
                    viewHolderItem.tvPredictionWeek.setVisibility(View.GONE);
                    viewHolderItem.tvPredictionValue.setText("");
                    viewHolderItem.ivPredictionType.setVisibility(View.GONE);
                }

                convertView.setTag(viewHolderItem);
                break;
            case TYPE_SEPARATOR:
                ViewHolderSeparator viewHolderSeparator;
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderSeparator)) {
                    convertView = mInflater.inflate(R.layout.comments_lv_separator, null);
                    viewHolderSeparator = new ViewHolderSeparator();
                    viewHolderSeparator.llSeparatorMain = (LinearLayout) convertView.findViewById(R.id.ll_separator_main);
                    viewHolderSeparator.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolderSeparator.tvPlayerName = (TextView) convertView.findViewById(R.id.tv_player_name);
                    viewHolderSeparator.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                    viewHolderSeparator.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    convertView.setTag(viewHolderSeparator);
                } else {
                    viewHolderSeparator = (ViewHolderSeparator) convertView.getTag();
                }

                // The logo defaults to the news icon and is replaced only for general comments.
                String commentName = "";
                int commentLogoResId = R.drawable.news_group_icon;
                // General-comment headers show a fixed title plus the player name from
                // setPlayerName in dark grey. News headers hide the player name and show the news
                // title in white.
                if (currentItem.isGeneralComment()) {
                    commentName = mContext.getString(R.string.general_comments_text);
                    viewHolderSeparator.tvPlayerName.setText(mPlayerName);
                    viewHolderSeparator.tvPlayerName.setVisibility(View.VISIBLE);
                    viewHolderSeparator.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_darker_grey));
                    commentLogoResId = R.drawable.general_comment_logo_03;
                } else {
                    viewHolderSeparator.tvPlayerName.setVisibility(View.GONE);
                    viewHolderSeparator.tvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                    commentName = currentItem.newsItemTitle;
                }
                viewHolderSeparator.tvTitle.setText(commentName);
                // The header date falls back to the item's postDate when newsItemCreatedDate is
                // null.
                viewHolderSeparator.tvDate.setText(Utils.getFormattedElapsedTimePeriod(currentItem.newsItemCreatedDate != null ? currentItem.newsItemCreatedDate : currentItem.postDate));
                viewHolderSeparator.ivLogo.setImageResource(commentLogoResId);

                viewHolderSeparator.llSeparatorMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // General headers open PlayerProfileItemActivity with whatever mPlayerId
                        // and mPlayerName hold at click time; these are null if the setters were
                        // never called.
                        if (currentItem.isGeneralComment()) {
                            Intent openPlayerDetail = new Intent(mContext, PlayerProfileItemActivity.class);
                            openPlayerDetail.putExtra("SELECTED_PLAYER_ITEM", mPlayerId);
                            openPlayerDetail.putExtra("SELECTED_PLAYER_NAME", mPlayerName);
                            mContext.startActivity(openPlayerDetail);
                        } else {
                            Log.d(TAG, "newsId: " + currentItem.newsItemId);
                            // The separator listener is called without a null check, so it must be
                            // set before any news header can be clicked.
                            mCommentSeparatorClickListener.onCommentSeparatorClicked(currentItem.newsItemId);
                        }
                    }
                });

                convertView.setTag(viewHolderSeparator);
                break;
        }

        return convertView;
    }

    /**
     * Caches the comment-row views so that getView skips findViewById on reuse; its class also
     * identifies the row kind of a recycled view.
     */
    public static class ViewHolderItem {
        public TextView username;
        public TextView timestamp;
        public TextView comment;
        public TextView flagUnflagComment;
        public ProgressBar flagUnflagProgressBar;
        public ImageView userImage;
        public LinearLayout llPredictionBarValue;
        public TextView tvPredictionWeek;
        public TextView tvPredictionValue;
        public ImageView ivPredictionType;
    }

    /**
     * Caches the header-row views; getView also checks its class to recognise a recycled header
     * view.
     */
    public static class ViewHolderSeparator {
        public LinearLayout llSeparatorMain;
        public TextView tvTitle;
        public TextView tvPlayerName;
        public TextView tvDate;
        public ImageView ivLogo;
    }

    /**
     * Shared by every avatar load that has a URI. On failure it sets the placeholder as the view's
     * background; the cast to ImageView holds because only userImage is loaded with this listener.
     */
    private ImageLoadingListener avatarLoadingListener = new ImageLoadingListener() {
        // The start, complete and cancel callbacks do nothing.
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            ImageView imageView = (ImageView) view;
            imageView.setBackgroundResource(R.drawable.ic_user_no_image);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };
}

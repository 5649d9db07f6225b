/*
 * Shows a list of Player rows, each with the player's photo, name and team plus, when present, the
 * last member prediction on that player: stat name, predicted value, direction icon, actual value,
 * comment and one shared user image. When an actual value exists, Utils.isPredictionValueAccurate
 * decides whether the value is drawn plainly or struck through with a grey direction icon. Images
 * load through the shared ImageLoader, with separate options for player and user images. Every
 * text, visibility and paint flag a row may change is set again on each bind, so recycled rows
 * carry nothing over. Tapping the player area opens PlayerProfileItemActivity.
 */
package com.teldavia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.activity.PlayerProfileItemActivity;
import com.teldavia.android.model.profile.Player;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WeekPredictionsAdapter extends BaseAdapter {

    private static final String TAG = WeekPredictionsAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private ArrayList<Player> mData;
    /**
     * One URL is loaded into the user image of every row that has a prediction.
     */
    private String mUserImageUrl;
    private Context mContext;
    private int mGreenColor;
    private int mWhiteColor;
    private DisplayImageOptions mPlayerOptions;
    private DisplayImageOptions mUserOptions;
    private ImageLoadingListener avatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            ((ImageView) view).setBackgroundResource(R.drawable.ic_user_no_image);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };


    public WeekPredictionsAdapter(Context context, List<Player> data, DisplayImageOptions playerOptions,
            DisplayImageOptions userOptions, String userImageUrl) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // A private copy, so later edits to the caller's list do not reach the rows.
        mData = new ArrayList<Player>(data);
        mGreenColor = context.getResources().getColor(R.color.pl_green);
        mWhiteColor = context.getResources().getColor(R.color.white);
        mPlayerOptions = playerOptions;
        mUserOptions = userOptions;
        mUserImageUrl = userImageUrl;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Player getItem(int position) {
        // A position past the end returns null, and getView then leaves that row untouched.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.week_prediction_item, parent, false);
            holder = new ViewHolder();
            holder.ivPlayerImage = (ImageView) v.findViewById(R.id.player_image);
            holder.tvPlayerName = (TextView) v.findViewById(R.id.player_name);
            holder.tvPlayerTeam = (TextView) v.findViewById(R.id.player_team);
            holder.ivUserImage = (ImageView) v.findViewById(R.id.user_photo);
            holder.tvComment = (TextView) v.findViewById(R.id.comment_text);
            holder.vCommentArea = v.findViewById(R.id.comment_area);
            holder.vSep = v.findViewById(R.id.v_sep_1);
            holder.vPlayerArea = v.findViewById(R.id.player_area);
            holder.tvStatName = (TextView) v.findViewById(R.id.statName);
            holder.tvActual = (TextView) v.findViewById(R.id.actual);
            holder.tvValue = (TextView) v.findViewById(R.id.value);
            holder.ivDirection = (ImageView) v.findViewById(R.id.direction);
            holder.tvPredictionValueDivider = (TextView) v.findViewById(R.id.tv_prediction_value_divider);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final Player player = getItem(position);
        if (player != null) {
            // The first row hides its top separator, and all other rows show it.
            holder.vSep.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            final Player.LastMemberPrediction prediction = player.lastMemberPrediction;
            if (prediction != null) {
                // A null or empty comment hides the whole comment area.
                holder.vCommentArea.setVisibility(TextUtils.isEmpty(prediction.comment) ? View.GONE : View.VISIBLE);
                holder.tvComment.setText(prediction.comment);
                holder.tvStatName.setText(prediction.statName);
                holder.tvValue.setText(prediction.value);
                holder.tvActual.setText(prediction.actual);
                // The icon is chosen afresh on every bind: LOWER gets the lower icon, and any
                // other direction gets the higher icon. This also clears a grey icon left on a
                // recycled row.
                holder.ivDirection.setImageResource(prediction.direction == Player.Direction.LOWER ?
                        R.drawable.predicted_lower_icon :
                        R.drawable.predicted_higher_icon);

                // Only an empty string counts as no result yet. Any other actual value, including
                // null, takes this branch.
                if (!"".equals(prediction.actual)) {
                    holder.tvPredictionValueDivider.setVisibility(View.VISIBLE);
                    holder.tvActual.setVisibility(View.VISIBLE);
                    boolean isHigher = prediction.direction.equals(Player.Direction.HIGHER);
                    boolean predictionIsAccurate = Utils.isPredictionValueAccurate(prediction.actual, prediction.value,
                            isHigher);
                    if (predictionIsAccurate) {
                        // The accurate path restores the regular style and normal typeface, and
                        // clears strike-through that a recycled row may still carry.
                        holder.tvValue.setTextAppearance(mContext, R.style.RobotoRegular);
                        holder.tvValue.setTypeface(null, Typeface.NORMAL);
                        holder.tvValue.setPaintFlags(holder.tvValue.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                    } else {
                        // Strike through a missed prediction and grey out its direction icon
                        holder.tvValue.setPaintFlags(holder.tvValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        int res = prediction.direction.equals(Player.Direction.HIGHER) ?
                                R.drawable.prediction_more_gray_icon :
                                R.drawable.prediction_less_gray_icon;
                        holder.ivDirection.setImageResource(res);
                    }
                } else {
                    // With no actual value, the divider and actual are hidden and strike-through
                    // is cleared, so only the prediction shows.
                    holder.tvPredictionValueDivider.setVisibility(View.GONE);
                    holder.tvActual.setVisibility(View.GONE);
                    holder.tvValue.setPaintFlags(holder.tvValue.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                ImageLoader.getInstance().displayImage(mUserImageUrl, holder.ivUserImage, mUserOptions);
            } else {
                // Without a prediction, every prediction field is cleared. The pending user-image
                // load is cancelled first, so a slow load cannot fill this recycled view after it
                // is emptied.
                holder.vCommentArea.setVisibility(View.GONE);
                holder.tvComment.setText(null);
                holder.tvStatName.setText(null);
                holder.tvValue.setText(null);
                holder.tvActual.setText(null);
                holder.ivDirection.setImageDrawable(null);
                ImageLoader.getInstance().cancelDisplayTask(holder.ivUserImage);
                holder.ivUserImage.setImageDrawable(null);
            }
            holder.tvPlayerName.setText(player.firstName + " " + player.lastName);
            holder.tvPlayerTeam.setText(player.teamName);
            // The player image loads for every row, whether or not there is a prediction.
            ImageLoader.getInstance().displayImage(player.imageUrl, holder.ivPlayerImage, mPlayerOptions);

            // Only the player area is clickable. The listener is replaced on each bind, so the tap
            // opens the player currently shown.
            holder.vPlayerArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent playerProfileIntent = new Intent(v.getContext(), PlayerProfileItemActivity.class);
                    playerProfileIntent.putExtra("SELECTED_PLAYER_ITEM", player.playerId);
                    playerProfileIntent.putExtra("SELECTED_PLAYER_NAME",
                            player.firstName + " " + player.lastName);
                    v.getContext().startActivity(playerProfileIntent);
                }
            });
        }
        return v;
    }

    /**
     * Holds the row's child views, looked up once at inflation and reused through the tag.
     */
    private class ViewHolder {
        public ImageView ivPlayerImage;
        public TextView tvPlayerName;
        public TextView tvPlayerTeam;
        public ImageView ivUserImage;
        public TextView tvComment;
        public View vCommentArea;
        public View vSep;
        public View vPlayerArea;
        public ImageView ivDirection;
        public TextView tvStatName;
        public TextView tvActual;
        public TextView tvValue;
        public TextView tvPredictionValueDivider;
    }
}

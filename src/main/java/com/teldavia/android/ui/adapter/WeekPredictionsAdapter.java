/*
 * Binds players, each possibly carrying the member's latest prediction, into list rows. The
 * constructor copies the given list, and getView inflates a row layout only when no view is passed
 * in, caches its child views in a ViewHolder kept as the view tag, then fills the comment, stat,
 * predicted value, actual result, direction icon and status label from the player's last
 * prediction. Each position reports its own view type, so the list hands a row view back only to
 * the position it was built for. Tapping the player area opens the player profile screen.
 */
package com.teldavia.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.innovattic.font.FontTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.R;
import com.teldavia.android.model.profile.Player;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.utils.CommentEntityUtils;
import com.teldavia.android.utils.managers.PredictionManager;
import com.teldavia.android.utils.spanable.LinkTouchMovementMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeekPredictionsAdapter extends BaseAdapter {

    /**
     * Status strings compared against the prediction's status in getView: "active" shows no label,
     * "inactive" greys the row and shows the cancelled label, and "correct" and "incorrect" choose
     * the label color.
     */
    public interface PredictionStatus {
        String PREDICTION_ACTIVE = "active";
        String PREDICTION_INACTIVE = "inactive";
        String PREDICTION_CORRECT = "correct";
        String PREDICTION_INCORRECT = "incorrect";
    }

    private static final String TAG = WeekPredictionsAdapter.class.getSimpleName();
    /**
     * Adapter-owned copy made in the constructor, so later changes to the caller's list do not
     * show up here.
     */
    private ArrayList<Player> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private DisplayImageOptions mPlayerOptions;
    private DisplayImageOptions mUserOptions;
    /**
     * One image URL, shown as the user photo on every row that has a prediction.
     */
    private String mUserImageUrl;

    public WeekPredictionsAdapter(Context context, List<Player> data, DisplayImageOptions playerOptions, DisplayImageOptions userOptions, String userImageUrl) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = new ArrayList<>(data);
        mPlayerOptions = playerOptions;
        mUserOptions = userOptions;
        mUserImageUrl = userImageUrl;
    }

    @Override
    public int getViewTypeCount()
    {
        // One view type per item, with a floor of 1 because an adapter must report at least one
        // type. For example, 5 players give types 0 to 4, matching getItemViewType.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position)
    {
        // The type equals the position, so a recycled view is only offered back to the same
        // position.
        return position;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Player getItem(int position) {
        // Positions at or past the end give null, and getView then leaves the row unbound.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final Player player = getItem(position);
        if (convertView == null) {
            // Inflated against the parent without attaching; the list attaches the returned view
            // itself.
            convertView = mInflater.inflate(R.layout.week_prediction_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.ivPlayerImage = (ImageView) convertView.findViewById(R.id.player_image);
            viewHolder.tvPlayerName = (TextView) convertView.findViewById(R.id.player_name);
            viewHolder.tvPlayerTeam = (TextView) convertView.findViewById(R.id.player_team);
            viewHolder.ivUserImage = (ImageView) convertView.findViewById(R.id.user_photo);
            viewHolder.tvComment = (TextView) convertView.findViewById(R.id.comment_text);
            viewHolder.vCommentArea = convertView.findViewById(R.id.comment_area);
            viewHolder.vSep = convertView.findViewById(R.id.v_sep_1);
            viewHolder.vPlayerArea = convertView.findViewById(R.id.player_area);
            viewHolder.tvStatName = (TextView) convertView.findViewById(R.id.statName);
            viewHolder.tvActual = (FontTextView) convertView.findViewById(R.id.actual);
            viewHolder.tvValue = (FontTextView) convertView.findViewById(R.id.value);
            viewHolder.ivDirection = (ImageView) convertView.findViewById(R.id.direction);
            viewHolder.tvPredictionValueDivider = (TextView) convertView.findViewById(R.id.tv_prediction_value_divider);
            viewHolder.tvPredictionStatus = (TextView) convertView.findViewById(R.id.tv_prediction_status);
            viewHolder.llPlayerItem = (LinearLayout) convertView.findViewById(R.id.ll_player_item);
            viewHolder.tvPredictionCancelledLabel = (TextView) convertView.findViewById(R.id.tv_prediction_cancelled_label);
            viewHolder.viewGreenLine = convertView.findViewById(R.id.view_green_line);
            viewHolder.viewFadePrediction = convertView.findViewById(R.id.view_fade_prediction);

            // Storing the holder lets later binds of this view skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (player != null) {

            // The separator is hidden only above the first row.
            viewHolder.vSep.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            Player.LastMemberPrediction data = player.lastMemberPrediction;
            if (data != null) {

                // The prediction must carry a non-null comment object; the comment area shows only
                // when its text is non-empty.
                viewHolder.vCommentArea.setVisibility(TextUtils.isEmpty(data.comment.comment) ? View.GONE : View.VISIBLE);

                viewHolder.tvComment.setText(data.comment.comment);
                // The plain text is set first so highlighting works on the text the view actually
                // holds; if no builder comes back, the plain text stays.
                SpannableStringBuilder builder = CommentEntityUtils.getCommentWithHighlightedUsers(mContext, viewHolder.tvComment.getText().toString(), data.comment.getCommentEntities());
                if (builder != null) {
                    viewHolder.tvComment.setText(builder);
                }
                viewHolder.tvComment.setMovementMethod(new LinkTouchMovementMethod());
                // The builder is passed on even when it is null.
                CommentEntityUtils.loadImageForUser(mContext, builder, data.comment.getCommentEntities(), viewHolder.tvComment);

                viewHolder.tvStatName.setText(data.statName);
                viewHolder.tvValue.setText(data.value);
                viewHolder.tvActual.setText(data.actual);

                // Default icon by direction; the inaccurate and inactive branches below may
                // replace it.
                viewHolder.ivDirection.setImageResource(data.direction == Player.Direction.LOWER ? R.drawable.predicted_lower_icon : R.drawable.predicted_higher_icon);

                // An empty actual value means there is no result yet, so the divider and actual
                // are hidden and the value is drawn thin at size 26.
                if (!"".equals(data.actual)) {
                    viewHolder.tvPredictionValueDivider.setVisibility(View.VISIBLE);
                    viewHolder.tvActual.setVisibility(View.VISIBLE);

                    // Accuracy is decided from the actual value, the predicted value and whether
                    // the prediction was HIGHER.
                    boolean isAccurate = PredictionManager.isPredictionValueAccurate(data.actual, data.value, data.direction.equals(Player.Direction.HIGHER));

                    if (isAccurate) {
                        // Accurate values are regular bold. The strike flag is cleared because
                        // paint flags persist on a view across binds.
                        viewHolder.tvValue.setTextAppearance(mContext, R.style.RobotoRegular);
                        viewHolder.tvValue.setTypeface(null, Typeface.BOLD);
                        viewHolder.tvValue.setPaintFlags(viewHolder.tvValue.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    else {
                        // Inaccurate values are struck through, and the direction icon switches to
                        // its grey variant.
                        viewHolder.tvValue.setPaintFlags(viewHolder.tvValue.getPaintFlags() |
                                Paint.STRIKE_THRU_TEXT_FLAG);
                        int direction = R.drawable.prediction_less_gray_icon;
                        if (data.direction.equals(Player.Direction.HIGHER)) {
                            direction = R.drawable.prediction_more_gray_icon;
                        }
                        viewHolder.ivDirection.setImageResource(direction);
                    }
                } else {
                    viewHolder.tvPredictionValueDivider.setVisibility(View.GONE);
                    viewHolder.tvActual.setVisibility(View.GONE);
                    // Clears any strike left from an earlier bind of this view.
                    viewHolder.tvValue.setPaintFlags(viewHolder.tvValue.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolder.tvValue.setTextAppearance(mContext, R.style.RobotoThin);
                    viewHolder.tvValue.setTextSize(26);
                }

                // Inactive (cancelled) predictions override the styling above. The value becomes
                // grey, struck and thin, the stat name turns grey, the cancelled label and fade
                // overlay show, the green line hides, the row background is tinted and the icon
                // becomes the inactive variant.
                if (PredictionStatus.PREDICTION_INACTIVE.equals(data.status)) {
                    viewHolder.tvValue.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                    viewHolder.tvValue.setPaintFlags(viewHolder.tvValue.getPaintFlags() |
                            Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolder.tvValue.setTextAppearance(mContext, R.style.RobotoThin);
                    viewHolder.tvValue.setTextSize(26);
                    viewHolder.tvStatName.setTextColor(mContext.getResources().getColor(R.color.light_gray));

                    viewHolder.tvPredictionCancelledLabel.setVisibility(View.VISIBLE);

                    viewHolder.viewFadePrediction.setVisibility(View.VISIBLE);
                    viewHolder.viewGreenLine.setVisibility(View.GONE);
                    // SRC_ATOP tints only the drawn pixels of the existing background drawable.
                    viewHolder.llPlayerItem.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.dark_gray_transparent_20), PorterDuff.Mode.SRC_ATOP);
                    int predIcon = data.direction.equals(Player.Direction.HIGHER) ? R.drawable.prediction_higher_inactive : R.drawable.prediction_lower_inactive;
                    viewHolder.ivDirection.setImageResource(predIcon);
                }

                // Picks the label color: green for correct, red for incorrect, grey for inactive,
                // and green for active, null or any other value.
                int statusColor;
                if (PredictionStatus.PREDICTION_CORRECT.equals(data.status)) {
                    statusColor = R.color.pl_bt_green;
                } else if (PredictionStatus.PREDICTION_INCORRECT.equals(data.status)) {
                    statusColor = android.R.color.holo_red_dark;
                } else if (PredictionStatus.PREDICTION_INACTIVE.equals(data.status)) {
                    statusColor = R.color.light_gray;
                } else {
                    statusColor = R.color.pl_bt_green;
                }
                viewHolder.tvPredictionStatus.setTextColor(mContext.getResources().getColor(statusColor));
                // Active or a missing status shows no label. Every other status is shown upper-cased,
                // e.g. "incorrect" becomes "INCORRECT".
                viewHolder.tvPredictionStatus.setText(data.status != null && !PredictionStatus.PREDICTION_ACTIVE.equals(data.status) ? data.status.toUpperCase(Locale.ROOT) : "");

                // The user photo is loaded only for rows that have a prediction.
                ImageLoader.getInstance().displayImage(mUserImageUrl, viewHolder.ivUserImage, mUserOptions);
            } else {
                // With no prediction, the fields are cleared and any pending user-photo load is
                // cancelled, so a late download cannot fill this row.
                viewHolder.vCommentArea.setVisibility(View.GONE);
                viewHolder.tvComment.setText(null);
                viewHolder.tvStatName.setText(null);
                viewHolder.tvValue.setText(null);
                viewHolder.tvActual.setText(null);
                viewHolder.ivDirection.setImageDrawable(null);
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivUserImage);
                viewHolder.ivUserImage.setImageDrawable(null);
            }

            // Full name is first name, a space, then last name; the click handler sends the same
            // string.
            viewHolder.tvPlayerName.setText(player.firstName + " " + player.lastName);
            viewHolder.tvPlayerTeam.setText(player.teamName);
            ImageLoader.getInstance().displayImage(player.imageUrl, viewHolder.ivPlayerImage, mPlayerOptions);

            // A new listener is attached on each bind and captures this row's player, replacing
            // the previous one.
            viewHolder.llPlayerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), PlayerProfileItemActivity.class);

                    // The profile screen receives the player id, the full name and a fixed referer
                    // string.
                    intent.putExtra("SELECTED_PLAYER_ITEM", player.playerId);
                    intent.putExtra("SELECTED_PLAYER_NAME", player.firstName + " " + player.lastName);
                    intent.putExtra("arg_referer", "user profile");
                    view.getContext().startActivity(intent);
                }
            });
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    public static class ViewHolder {
        public ImageView ivPlayerImage;
        public TextView tvPlayerName;
        public TextView tvPlayerTeam;

        public ImageView ivUserImage;
        public TextView tvComment;
        public View vCommentArea;
        public View vSep;
        public View vPlayerArea;

        public TextView tvStatName;
        public FontTextView tvActual;
        public FontTextView tvValue;
        public ImageView ivDirection;
        public TextView tvPredictionValueDivider;
        public TextView tvPredictionStatus;

        public LinearLayout llPlayerItem;

        public TextView tvPredictionCancelledLabel;
        public View viewGreenLine;
        public View viewFadePrediction;
    }
}
